package unnamed;

/**
 * A modal message dialog with optional yes/no choice.
 *
 * <p>Displays multi-line text word-wrapped within a panel centered
 * vertically on screen. When opened with choices enabled, the
 * selection toggles between the "yes" and "no" entries.</p>
 */
public final class MessageBox {

   /** Panel X position. */
   private int x;

   /** Panel top Y position. */
   private int y;

   /** Panel width. */
   private int width;

   /** Computed panel height. */
   private int height;

   /** Word-wrapped text lines of the current message. */
   private String[] lines;

   /** Y coordinate of the separator line and choice text. */
   private int bottomY;

   /** Whether the yes option is selected (true=yes, false=no). */
   private boolean selected;

   /** Whether the message has a yes/no choice. */
   private boolean hasChoices;

   /** Timer for arrow pulse animation (wraps at 700). */
   private int timer;

   /**
    * Creates a dialog with the given position and message width.
    *
    * @param x     the panel X position
    * @param y     the panel Y position
    * @param width the panel width
    */
   private MessageBox(int x, int y, int width) {
      this.x = x;
      this.y = y;
      this.width = width;
      // Placeholder until open computes the real height.
      height = Game.screenHeight / 2;
   }

   /**
    * Creates a dialog with default position and width.
    */
   public MessageBox() {
      // Leaves a 2-pixel margin on each side of the screen.
      this(2, 0, Game.screenWidth - 4);
   }

   /**
    * Opens the dialog with the given message text. The text is
    * word-wrapped to fit the panel width minus 2 pixels.
    *
    * @param message   the message text
    * @param hasChoice true to show yes/no selection
    */
   public final void open(String message, boolean hasChoice) {
      selected = false;
      hasChoices = hasChoice;
      // Wraps 2 pixels narrower than the panel so text stays inside its edges.
      lines = TextRenderer.wrap(message, width - 2);
      // For example, 3 lines at height 10 give 30 + 27 = 57, or 67 with a choice.
      height = TextRenderer.lineHeight() * lines.length + 4 + 20 + 3;
      if (hasChoice) {
         height += 10;
      }
      // Centers the panel vertically, 2 pixels above the middle.
      y = Game.screenHeight / 2 - height / 2 - 2;
      // The separator sits 10 pixels below the last text line. The "no" entry is drawn 10 below
      // bottomY.
      bottomY = y + lines.length * TextRenderer.lineHeight() + 10;
   }

   /**
    * Returns whether the yes option is currently selected.
    * Always returns false if choices are not enabled.
    *
    * @return true if yes is selected and choices were enabled
    */
   public final boolean isConfirmed() {
      return hasChoices ? selected : false;
   }

   /**
    * Toggles between yes and no when choices are enabled.
    */
   public final void toggleSelection() {
      if (hasChoices) {
         selected = !selected;
      }
   }

   /**
    * Toggles the yes/no selection (delegates to toggleSelection).
    */
   public final void toggle() {
      toggleSelection();
   }

   /**
    * Renders the message box to the screen.
    *
    * @param delta the elapsed frame time
    */
   public final void draw(int delta) {
      TextRenderer.setFont((byte) 0);
      // Before open or after close, this only sets the font.
      if (lines == null) {
         return;
      }
      timer += delta;
      if (timer > 700) {
         timer -= 700;
      }
      GameHud.drawPanelEdges(x, y, width, height);
      // A single line is centered on screen, while several lines are drawn from the panel's left.
      if (lines.length > 1) {
         TextRenderer.drawLines(lines, x + 1, y + 1, (byte) 0);
      } else {
         TextRenderer.draw(lines[0], Game.screenWidth / 2 - TextRenderer.width(lines[0]) / 2, y + 1, (byte) 0);
      }
      int sideMargin = TextRenderer.width("OO");
      Game.graphics.setColor(4140826);
      Game.graphics.drawLine(x + sideMargin, bottomY - 2, x + width - sideMargin, bottomY - 2);
      Game.graphics.setColor(0);
      Game.graphics.drawLine(x + sideMargin, bottomY - 2 + 1, x + width - sideMargin, bottomY - 2 + 1);
      int arrowOffset;
      // timer / 116 runs 0..6. Values above 2 are mirrored, so the offset pulses 0,1,2,3,2,1,0.
      if ((arrowOffset = timer / 116) > 2) {
         arrowOffset = 6 - arrowOffset;
      }
      if (hasChoices) {
         if (selected) {
            // The arrows bracket the selected entry: bottomY + 5 for "yes", bottomY + 15 for "no".
            GameHud.drawSideArrow(true, x + (width >> 1) - TextRenderer.width(Strings.getString(39)) / 2 - arrowOffset, bottomY + 5);
            GameHud.drawSideArrow(false, x + (width >> 1) + TextRenderer.width(Strings.getString(39)) / 2 + arrowOffset, bottomY + 5);
         } else {
            GameHud.drawSideArrow(true, x + (width >> 1) - TextRenderer.width(Strings.getString(40)) / 2 - arrowOffset, bottomY + 10 + 5);
            GameHud.drawSideArrow(false, x + (width >> 1) + TextRenderer.width(Strings.getString(40)) / 2 + arrowOffset, bottomY + 10 + 5);
         }
         TextRenderer.draw(Strings.getString(39), x + (width >> 1), bottomY, 24);
         TextRenderer.draw(Strings.getString(40), x + (width >> 1), bottomY + 10, 24);
      } else {
         GameHud.drawSideArrow(true, x + (width >> 1) - TextRenderer.width(Strings.getString(5)) / 2 - arrowOffset, bottomY + 5);
         GameHud.drawSideArrow(false, x + (width >> 1) + TextRenderer.width(Strings.getString(5)) / 2 + arrowOffset, bottomY + 5);
         TextRenderer.draw(Strings.getString(5), x + (width >> 1), bottomY, 24);
      }
      // Leaves the clip covering the full screen for later drawing.
      Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
   }

   /**
    * Releases the message text lines. Does not reset position,
    * dimensions, or selection state.
    */
   public final void close() {
      if (lines != null) {
         for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
               lines[i] = null;
            }
         }
         lines = null;
      }
   }
}
