package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Callback {

    public abstract void update();

    public abstract void render(Graphics graphics);

    public abstract void renderOverlay(Graphics graphics);

    public static Callback create()
            {
        Engine engine = new Engine();
        return engine;
    }
}
