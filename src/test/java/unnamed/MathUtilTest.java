/*
 * Checks MathUtil's fixed-point sine, cosine, atan2, asin and roots, Vector3D2's length,
 * normalisation, dot and cross products, and Scene.lerpColor against worked values. 4096 stands
 * for 1.0 and also for one full turn of angle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fixed-point rules the scene rests on: 4096 = 1.0, 4096 angle units per turn. */
public class MathUtilTest {
    @Test
    public void anglesWrapAndAtan2CoversAllQuadrants() {
        assertEquals(0, MathUtil.sin(0));
        assertEquals(4096, MathUtil.sin(1024));
        // 45 degrees is 512 units; 0.7071 * 4096 is about 2896.3.
        assertEquals(2896, MathUtil.sin(512));
        assertEquals(-4096, MathUtil.sin(3072));
        // Angles wrap modulo 4096, and sine is odd.
        assertEquals(MathUtil.sin(700), MathUtil.sin(700 + 4096 * 3));
        assertEquals(-MathUtil.sin(700), MathUtil.sin(-700));
        assertEquals(-4096, MathUtil.cos(2048));
        assertEquals(MathUtil.cos(300), MathUtil.cos(300 - 4096));
        assertEquals(0, MathUtil.atan2(0, 500));
        // atan2 takes (y, x). The lower half-plane gives negative angles, e.g. (-500, -500) gives
        // -1536, and (0, 0) gives 0 rather than throwing.
        assertEquals(512, MathUtil.atan2(500, 500));
        assertEquals(1024, MathUtil.atan2(500, 0));
        assertEquals(1536, MathUtil.atan2(500, -500));
        assertEquals(2048, MathUtil.atan2(0, -500));
        assertEquals(-1536, MathUtil.atan2(-500, -500));
        assertEquals(-1024, MathUtil.atan2(-3, 0));
        assertEquals(-512, MathUtil.atan2(-4096, 4096));
        assertEquals(0, MathUtil.atan2(0, 0));
        // asin of a sine clamps outside -1..1
        assertEquals(341, MathUtil.asin(2048));
        // asin(0.5) is 30 degrees, 4096 / 12 = 341.3, so 341. An input of -5000 lies below -1.0
        // and clamps to -1024.
        assertEquals(-1024, MathUtil.asin(-5000));
    }

    @Test
    public void rootsInFixedPointAndNoThrowAtZero() {
        // sqrt(4.0) = 2.0 gives 8192 for 16384, and invSqrt(4.0) = 0.5 gives 2048; zero and
        // negative inputs give 0.
        assertEquals(4096, MathUtil.sqrt(4096));
        assertEquals(8192, MathUtil.sqrt(16384));
        assertEquals(0, MathUtil.sqrt(0));
        assertEquals(0, MathUtil.sqrt(-5));
        assertEquals(4096, MathUtil.invSqrt(4096));
        assertEquals(2048, MathUtil.invSqrt(16384));
        assertEquals(0, MathUtil.invSqrt(0));
        // world-unit lengths and unit vectors built on them (within the callers' >> 12 rounding)
        assertEquals(5000, new Vector3D2(3000, 4000, 0).length());
        // Normalising (0, 0, -700) must give about -4096 on z, within 16 for rounding; the zero
        // vector stays zero.
        Vector3D2 v = new Vector3D2(0, 0, -700);
        v.normalize();
        assertEquals(-4096, v.z, 16);
        Vector3D2 zero = new Vector3D2();
        zero.normalize();
        assertEquals(0, zero.x + zero.y + zero.z);
    }

    @Test
    public void productsOfLongVectorsDoNotOverflow() {
        // 20 units (81920) on each axis: the products pass 2^31 before the >> 12
        Vector3D2 a = new Vector3D2(81920, 0, 81920);
        // 81920 * 81920 = 6710886400 exceeds 2^31; shifted right by 12 it is 1638400, and the two
        // axes sum to 3276800.
        assertEquals(3276800, a.dot(a));
        // a x (0, b, 0) = (-az * b, 0, ax * b), which gives -1638400 and 1638400 after the shift.
        Vector3D2 c = a.cross(new Vector3D2(0, 81920, 0), new Vector3D2());
        assertEquals(-1638400, c.x);
        assertEquals(0, c.y);
        assertEquals(1638400, c.z);
    }

    @Test
    public void colourFadeRunsThroughAlpha() {
        // alpha 255 halfway to 64 (and to 0), the channels alongside
        assertEquals(0x9F000000, Scene.lerpColor(0xFF000000, 0x40000000, 2048));
        // At t = 2048 (0.5), alpha 255 toward 64 gives 159.5, kept as 0x9F; each channel from 255
        // toward 0 gives 127.5, kept as 0x7F, so halves are dropped.
        assertEquals(0x7F7F7F7F, Scene.lerpColor(0xFFFFFFFF, 0, 2048));
    }
}
