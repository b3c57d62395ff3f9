package unnamed;

/**
 * Integer maths. Fixed point: 4096 = 1.0. Angles: 4096 units per full
 * turn; any int angle is wrapped.
 */
public final class MathUtil {

   /** sin of 0..1024 (a quarter turn), 4096 = 1.0. */
   private static final int[] SINE = new int[1025];

   static {
      for (int i = 0; i <= 1024; i++) {
         SINE[i] = (int) (Math.sin(i * Math.PI / 2048.0) * 4096.0 + 0.5);
      }
   }

   public static int sin(int angle) {
      angle &= 4095;
      if (angle <= 1024) {
         return SINE[angle];
      }
      if (angle <= 2048) {
         return SINE[2048 - angle];
      }
      if (angle <= 3072) {
         return -SINE[angle - 2048];
      }
      return -SINE[4096 - angle];
   }

   public static int cos(int angle) {
      return sin(angle + 1024);
   }

   /**
    * @param s the sine, -4096..4096 (clamped)
    * @return the angle, -1024..1024
    */
   public static int asin(int s) {
      boolean negative = s < 0;
      if (negative) {
         s = -s;
      }
      if (s >= 4096) {
         return negative ? -1024 : 1024;
      }
      int low = 0;
      int high = 1024;
      while (high - low > 1) {
         int mid = (low + high) >> 1;
         if (SINE[mid] <= s) {
            low = mid;
         } else {
            high = mid;
         }
      }
      int angle = s - SINE[low] < SINE[high] - s ? low : high;
      return negative ? -angle : angle;
   }

   /**
    * @return the angle of the vector (x, y), -2048..2048; 0 for (0, 0)
    */
   public static int atan2(int y, int x) {
      long ax = x < 0 ? -(long) x : x;
      long ay = y < 0 ? -(long) y : y;
      if (ax == 0 && ay == 0) {
         return 0;
      }
      // scale to 2^20..2^31 so that the ratios keep their precision
      while (ax < (1 << 20) && ay < (1 << 20)) {
         ax <<= 1;
         ay <<= 1;
      }
      long r = isqrt(ax * ax + ay * ay);
      int angle;
      if (ay <= ax) {
         angle = asin((int) ((ay << 12) / r));
      } else {
         angle = 1024 - asin((int) ((ax << 12) / r));
      }
      if (x < 0) {
         angle = 2048 - angle;
      }
      return y < 0 ? -angle : angle;
   }

   /**
    * @param v a .12 value, e.g. a sum of (x * x >> 12)
    * @return its square root in the same units as x
    */
   public static int sqrt(long v) {
      if (v <= 0) {
         return 0;
      }
      return (int) isqrt(v << 12);
   }

   /**
    * @param v a .12 squared length
    * @return 4096 / sqrt(v) in .12, so that x * invSqrt(v) >> 12 is x / length; 0 for v <= 0
    */
   public static int invSqrt(int v) {
      if (v <= 0) {
         return 0;
      }
      return (int) ((1L << 24) / isqrt((long) v << 12));
   }

   /** The square root of v, rounded to the nearest integer. */
   private static long isqrt(long v) {
      long root = 0;
      long bit = 1L << 62;
      while (bit > v) {
         bit >>= 2;
      }
      while (bit != 0) {
         if (v >= root + bit) {
            v -= root + bit;
            root = (root >> 1) + bit;
         } else {
            root >>= 1;
         }
         bit >>= 2;
      }
      // round to nearest
      return v > root ? root + 1 : root;
   }

   public static int abs(int a) {
      return a < 0 ? -a : a;
   }

   public static int min(int a, int b) {
      return a < b ? a : b;
   }

   public static int max(int a, int b) {
      return a > b ? a : b;
   }
}
