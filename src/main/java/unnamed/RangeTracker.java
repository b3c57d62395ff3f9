package unnamed;

/**
 * Moves a value between the two ends of a range using sine-eased
 * interpolation for a smooth speed-up and slow-down.
 *
 * <p>Maintains an internal level clamped between 3072 and 5120,
 * mapped through a sine curve onto the range. The public field
 * holds the computed value.</p>
 */
public final class RangeTracker {

   /** Start of the tracked range. */
   private int base;

   /** Width of the tracked range (max - min). */
   private int span;

   /** Current interpolation level (3072–5120). */
   private int level;

   /**
    * The current tracked value, computed from the range and level.
    * Updated by increase() and decrease().
    */
   public int value;

   /**
    * Constructs a RangeTracker for the range from {@code base} to
    * {@code max}. The initial level is 3072, which maps to the start
    * of the range; the value is computed on the first increase or
    * decrease.
    *
    * @param base the minimum value of the range
    * @param max  the maximum value of the range
    */
   public RangeTracker(int base, int max) {
      this.base = base;
      this.span = max - base;
      this.level = 3072;
   }

   /**
    * Increases the tracker level (value moves toward the max end
    * of the range). The level is clamped to 5120 and the
    * value field is updated.
    *
    * @param amount the increase amount
    */
   public final void increase(int amount) {
      level += amount;
      level = (level > 5120 ? 5120 : level);
      value = (((MathUtil.sin(level) >> 1) + 2048) * span >> 12) + base;
   }

   /**
    * Decreases the tracker level (value moves toward the min end
    * of the range). The level is clamped to 3072 and the
    * value field is updated.
    *
    * @param amount the decrease amount
    */
   public final void decrease(int amount) {
      level -= amount;
      level = (level < 3072 ? 3072 : level);
      value = (((MathUtil.sin(level) >> 1) + 2048) * span >> 12) + base;
   }
}
