/*
 * Abstract hook for binding, releasing and flushing a Graphics target; create() always returns a
 * new Engine.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Callback {

    public abstract void flush();

    public abstract void bind(Graphics graphics);

    public abstract void release(Graphics graphics);

    public static Callback create()
            {
        return new Engine();
    }
}
