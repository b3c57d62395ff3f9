/*
 * Measures, wraps and draws strings in one of two system fonts. The font chosen by setFont is
 * shared static state that lineHeight, width, wrap and draw all read, so a caller must pick the
 * font before measuring or wrapping text that it will later draw. Each string is drawn in the
 * fixed colour and shifted by the anchor bits before drawing from its top-left corner.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts with the system font on Game.graphics.
 * Anchors: 1 left, 2 right, 8 horizontal centre, 16 top, 32 vertical centre (0 = left/top).
 */
public final class TextRenderer {

   /** 0 normal, 1 bold (titles) */
   private static final Font[] fonts = {
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
   };
   private static final int color = 0xFFFFFF;
   /**
    * Current font, shared by all methods until the next setFont call.
    */
   private static Font font = fonts[0];

   /**
    * Only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
    */
   public static void setFont(byte index) {
      font = fonts[index];
   }

   public static int lineHeight() {
      return font.getHeight();
   }

   public static int width(String text) {
      return font.stringWidth(text);
   }

   /** Word wrap to lines no wider than maxWidth; also breaks at '\n' and keeps empty lines. */
   public static String[] wrap(String text, int maxWidth) {
      Vector lines = new Vector();
      int start = 0;
      while (true) {
         int end = text.indexOf('\n', start);
         String paragraph = end < 0 ? text.substring(start) : text.substring(start, end);
         String line = "";
         int pos = 0;
         // The <= runs the loop once more for the text after the last space. An empty paragraph
         // still adds one "" line, which keeps blank lines.
         while (pos <= paragraph.length()) {
            int space = paragraph.indexOf(' ', pos);
            if (space < 0) {
               space = paragraph.length();
            }
            String word = paragraph.substring(pos, space);
            String candidate = line.length() == 0 ? word : new StringBuffer().append(line).append(' ').append(word).toString();
            // A word is only moved down when the line already holds text, so a word wider than
            // maxWidth stays whole on its own line. Repeated spaces give empty words, which keep
            // the extra spaces.
            if (line.length() > 0 && font.stringWidth(candidate) > maxWidth) {
               lines.addElement(line);
               line = word;
            } else {
               line = candidate;
            }
            pos = space + 1;
         }
         lines.addElement(line);
         if (end < 0) {
            break;
         }
         start = end + 1;
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   public static void draw(String text, int x, int y) {
      draw(text, x, y, 0);
   }

   /**
    * Centring (8) is checked before right (2). Left and top need no shift. For example, a
    * 40-pixel-wide text at x 100 with anchor 8 starts at 80.
    */
   public static void draw(String text, int x, int y, int anchor) {
      if ((anchor & 8) != 0) {
         x -= font.stringWidth(text) / 2;
      } else if ((anchor & 2) != 0) {
         x -= font.stringWidth(text);
      }
      if ((anchor & 32) != 0) {
         y -= font.getHeight() / 2;
      }
      Game.graphics.setFont(font);
      Game.graphics.setColor(color);
      Game.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public static void drawLines(String[] lines, int x, int y, byte style) {
      drawLinesAligned(lines, x, y, style, 0);
   }

   public static void drawLinesAligned(String[] lines, int x, int y, byte style, int anchor) {
      for (int i = 0; i < lines.length; i++) {
         draw(lines[i], x, y + i * font.getHeight(), anchor);
      }
   }
}
