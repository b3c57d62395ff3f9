/*
 * Sets Game.graphics to the small plain system font and stores the Font it then reports.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontHolder {

    public FontHolder()
            {
        Game.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        font = Game.graphics.getFont();
        font.getHeight();
    }

    private Font font;
}
