package unnamed;

import javax.microedition.lcdui.Font;

public final class FontHolder {

    public FontHolder()
            {
        Game.graphics.setFont(javax.microedition.lcdui.Font.getFont(0, 0, 8));
        font = Game.graphics.getFont();
        font.getHeight();
    }

    private Font font;
}
