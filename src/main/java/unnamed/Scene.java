/*
 * Base for scenes that are drawn through paint and advanced through update with a time difference.
 * Its static helpers blend two ints with a 12-bit fixed-point step, where 0 gives the start value
 * and 4096 gives the end value. Steps outside that range are clamped to one end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene
{
    public static boolean active = false;

    public Scene()
    {
        // active is static, so it is shared by every scene, and constructing any scene clears it.
        active = false;
    }

    public abstract void paint(Graphics g);
    public int elapsed;

    public abstract void update(long timediff);

    public static int easeIn(int startValue, int endValue, int currentStep)
    {
        if (currentStep > 4096)
            return endValue;
        if (currentStep < 0)
            return startValue;
        // The step is reshaped to 4096 - (4096 - s)^2/4096. At s = 2048 that gives 4096 - 1024 =
        // 3072, so halfway through the steps the value is already 75% of the way to the end, and
        // it moves fastest early.
        int newStep = -((currentStep - 4096) * (currentStep - 4096) >> 12) + 4096;
        return  (startValue * (4096 - newStep) + endValue * newStep) >> 12;
    }

    public static int easeOut(int startValue, int endValue, int currentStep)
    {
        if (currentStep > 4096)
            return endValue;
        if (currentStep < 0)
            return startValue;
        // Here the start weight is 4096 - s^2/4096. At s = 2048 the start weight is 3072 and the
        // end weight is 1024, so halfway through the steps the value has covered only 25% of the
        // way, and it moves fastest late.
        int newStep = -((currentStep * currentStep) >> 12) + 4096;
        return  (startValue * newStep + endValue * (4096 - newStep)) >> 12;
    }

    public static int lerp(int startValue, int endValue, int currentStep)
    {
        if (currentStep > 4096)
            return endValue;
        if (currentStep < 0)
            return startValue;
        
        // For example, lerp(0, 100, 1024) = (0*3072 + 100*1024) >> 12 = 25.
        return  (startValue * (4096 - currentStep) + endValue * currentStep) >> 12;
    }

    public static int lerpColor(int startValue, int endValue, int currentStep)
    {
    	if (currentStep > 4096)
            return endValue;
        if (currentStep < 0)
            return startValue;

    	// alpha
    	int startA = startValue >>> 24;
    	int endA   = endValue   >>> 24;
    	// red
    	int startR = (startValue - (startA << 24)) >> 16   ;
    	int endR   = (endValue   - (endA << 24)   ) >> 16;
    	// green
    	int startG = (startValue - (startA << 24) - (startR << 16)) >> 8   ;
    	int endG   = (endValue   - (endA   << 24) - (endR   << 16)   ) >> 8;
    	// blue
    	int startB = (startValue - (startA << 24) - (startR << 16) - (startG << 8)) >> 0   ;
    	int endB   = (endValue   - (endA   << 24) - (endR   << 16) - (endG   << 8)   ) >> 0;

    	// Each channel is blended on its own and then recombined by addition. Alpha is read with
    	// an unsigned shift, so it lies in 0..255. For example, 0xFF000000 to 0xFFFFFFFF at step
    	// 2048 keeps alpha at 255, and each color becomes (255*2048) >> 12 = 127, giving
    	// 0xFF7F7F7F.
    	int currentA = (startA * (4096 - currentStep) + endA * currentStep) >> 12;
    	int currentR = (startR * (4096 - currentStep) + endR * currentStep) >> 12;
    	int currentG = (startG * (4096 - currentStep) + endG * currentStep) >> 12;
    	int currentB = (startB * (4096 - currentStep) + endB * currentStep) >> 12;

    	return (currentA <<  24)
    		 + (currentR <<  16)
    		 + (currentG <<  8)
    		 + (currentB <<  0);
    }
}
