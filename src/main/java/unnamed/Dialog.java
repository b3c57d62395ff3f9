package unnamed;

/**
 * A titled text window: the body is word-wrapped into a panel that fills the
 * screen above the footer, and scrolls smoothly or by pages.
 */
public final class Dialog
{

   /** Text shown in the window; call {@link #show()} after changing it. */
   public String body;

   /** Title drawn above the text (may be null). */
   private String title;

   /** Wrapped body lines. */
   private String[] lines;

   /** Panel position and size. */
   private int x;
   private int y;
   private int width;
   private int height;

   /** Top of the text area and the height of one page of text. */
   private int textY;
   private int pageHeight;

   /** Largest scroll offset in pixels. */
   private int maxScroll;

   /** Scroll offset in 1/16 pixel (one pixel per 16 ms while a key is held). */
   private int scroll;

   /** Timer for the title arrow pulse (wraps at 700). */
   private int timer;

   public Dialog(String body)
   {
      this.body = body;
   }

   public final void setTitle(String title)
   {
      this.title = title;
   }

   /**
    * Lays the window out and wraps the body to its width.
    */
   public final void show()
   {
      x = 2;
      y = 2;
      width = Game.screenWidth - 4;
      height = Game.screenHeight - 14 - 4;
      TextRenderer.setFont((byte) 1);
      textY = y + 4 + TextRenderer.lineHeight() + 6;
      TextRenderer.setFont((byte) 0);
      lines = TextRenderer.wrap(body, width - 8);
      pageHeight = (y + height - 5 - textY) / TextRenderer.lineHeight() * TextRenderer.lineHeight();
      maxScroll = lines.length * TextRenderer.lineHeight() - pageHeight;
      if (maxScroll < 0) {
         maxScroll = 0;
      }
      if (scroll > maxScroll << 4) {
         scroll = maxScroll << 4;
      }
   }

   /**
    * Opens the window at the top of the text.
    */
   public final void activate()
   {
      scroll = 0;
      timer = 0;
   }

   public final void draw(int delta)
   {
      if (lines == null) {
         return;
      }
      timer += delta;
      if (timer > 700) {
         timer -= 700;
      }
      GameHud.drawPanelEdges(x, y, width, height);
      if (title != null) {
         TextRenderer.setFont((byte) 1);
         int arrowOffset;
         if ((arrowOffset = timer / 116) > 2) {
            arrowOffset = 6 - arrowOffset;
         }
         GameHud.drawSideArrow(true, x + (width >> 1) - TextRenderer.width(title) / 2 - arrowOffset, y + 4);
         GameHud.drawSideArrow(false, x + (width >> 1) + TextRenderer.width(title) / 2 + arrowOffset, y + 4);
         TextRenderer.draw(title, x + (width >> 1), y + 4, 24);
      }
      Game.graphics.setColor(4140826);
      Game.graphics.drawLine(x + 4, textY - 3, x + width - 5, textY - 3);
      Game.graphics.setColor(0);
      Game.graphics.drawLine(x + 4, textY - 2, x + width - 5, textY - 2);
      TextRenderer.setFont((byte) 0);
      Game.graphics.setClip(x, textY, width, pageHeight);
      TextRenderer.drawLines(lines, x + 4, textY - (scroll >> 4), (byte) 0);
      Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
   }

   public final void scrollUp(int delta)
   {
      scroll -= delta;
      if (scroll < 0) {
         scroll = 0;
      }
   }

   public final void scrollDown(int delta)
   {
      scroll += delta;
      if (scroll > maxScroll << 4) {
         scroll = maxScroll << 4;
      }
   }

   /** Moves on to the start of the next page of text. */
   public final void nextPage()
   {
      if (pageHeight <= 0) {
         return;
      }
      int offset = ((scroll >> 4) / pageHeight + 1) * pageHeight;
      if (offset > maxScroll) {
         offset = maxScroll;
      }
      scroll = offset << 4;
   }

   /** Moves back to the start of the current page, or the previous one when already there. */
   public final void previousPage()
   {
      if (pageHeight <= 0) {
         return;
      }
      int offset = ((scroll >> 4) - 1) / pageHeight * pageHeight;
      if (offset < 0) {
         offset = 0;
      }
      scroll = offset << 4;
   }
}
