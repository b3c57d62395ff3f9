/*
 * Turns device key events into a bitmask of held keys and keeps a millisecond frame clock for game
 * screens. The final keyPressed and keyReleased methods set or clear one bit per key and pass that
 * same bit value to the subclass hooks, so subclasses compare against values such as 0x8000 rather
 * than raw key codes. startTimer must run before updateTimer is called each frame. updateTimer
 * fills delta and elapsed, which subclasses read for animation. setState edits the flag word that
 * updateTimer consults and then notifies the subclass.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class BaseScreen {

    public abstract int init();

    public abstract void unload();

    public abstract boolean isReady();

    public abstract void onKeyPressed(int key);

    public abstract void onKeyReleased(int key);

    public abstract void onStateChanged(long clearFlags);

    public abstract void tick();

    public abstract void paint();

    public abstract void renderScene();

    /**
     * Forgets every held key at once without calling onKeyReleased, so a later release only clears
     * a bit that is already zero.
     */
    public final void clearKeyBits()
            {
        keyBits = 0;
    }

    /**
     * The arrow codes and keypad 2, 8, 4, 6 and 5 share one bit each, so the navigation key and
     * the digit give the same event; for example both -1 and KEY_NUM2 set 0x8000 and pass 32768 to
     * onKeyPressed. Codes not listed are ignored with no callback. Bits are only ORed in, so a
     * repeated press leaves the bit set and still calls the hook again.
     */
    public final void keyPressed(int keyCode)
            {
        switch(keyCode)
        {
            case -1: // up
            case Canvas.KEY_NUM2:
                keyBits |= 0x8000;
                onKeyPressed(32768);
                return;

            case -2: // down
            case Canvas.KEY_NUM8:
                keyBits |= 0x10000;
                onKeyPressed(0x10000);
                return;

            case -3: // left
            case Canvas.KEY_NUM4:
                keyBits |= 0x2000;
                onKeyPressed(8192);
                return;

            case -4: // right
            case Canvas.KEY_NUM6:
                keyBits |= 0x4000;
                onKeyPressed(16384);
                return;

            case -5: // fire
            case Canvas.KEY_NUM5:
                keyBits |= 0x1000;
                onKeyPressed(4096);
                return;

            case -6: // left soft key
                keyBits |= 0x20000;
                onKeyPressed(0x20000);
                return;

            case -7: // right soft key
                keyBits |= 0x40000;
                onKeyPressed(0x40000);
                return;

            case -999: 
                keyBits |= 0x80000;
                onKeyPressed(0x80000);
                return;

            case -8: // clear
                keyBits |= 0x400000;
                onKeyPressed(0x400000);
                return;

            case Canvas.KEY_NUM7:
                keyBits |= 0x80;
                onKeyPressed(128);
                return;

            case Canvas.KEY_NUM9:
                keyBits |= 0x200;
                onKeyPressed(512);
                return;

            case Canvas.KEY_STAR:
                keyBits |= 0x400;
                onKeyPressed(1024);
                return;

            case Canvas.KEY_NUM0:
                keyBits |= 1;
                onKeyPressed(1);
                return;

            case Canvas.KEY_POUND:
                keyBits |= 0x400;
                onKeyPressed(1024);
                return;

            case Canvas.KEY_NUM1:
                keyBits |= 2;
                onKeyPressed(2);
                return;

            case Canvas.KEY_NUM3:
                keyBits |= 8;
                onKeyPressed(8);
                return;

            case -10: // send
                keyBits |= 0x800000;
                onKeyPressed(0x800000);
                return;

            case -11: // end
                keyBits |= 0x200000;
                onKeyPressed(0x200000);
                return;

            case -666: 
                keyBits |= 0x100000;
                onKeyPressed(0x100000);
                return;

            default:
                return;
        }
    }

    /**
     * Mirrors keyPressed: each code clears the bit it set and passes the same value to the hook.
     * Because two keys can share one bit, releasing either one clears that bit even while the
     * other is held.
     */
    public final void keyReleased(int keyCode)
            {
        switch(keyCode)
        {
            case -1: // up
            case Canvas.KEY_NUM2:
                keyBits &= ~0x8000;
                onKeyReleased(32768);
                return;

            case -2: // down
            case Canvas.KEY_NUM8:
                keyBits &= ~0x10000;
                onKeyReleased(0x10000);
                return;

            case -3: // left
            case Canvas.KEY_NUM4:
                keyBits &= ~0x2000;
                onKeyReleased(8192);
                return;

            case -4: // right
            case Canvas.KEY_NUM6:
                keyBits &= ~0x4000;
                onKeyReleased(16384);
                return;

            case -5: // fire
            case Canvas.KEY_NUM5:
                keyBits &= ~0x1000;
                onKeyReleased(4096);
                return;

            case -6: // left soft key
                keyBits &= ~0x20000;
                onKeyReleased(0x20000);
                return;

            case -7: // right soft key
                keyBits &= ~0x40000;
                onKeyReleased(0x40000);
                return;

            case -999: 
                keyBits &= ~0x80000;
                onKeyReleased(0x80000);
                return;

            case -8: // clear
                keyBits &= ~0x400000;
                onKeyReleased(0x400000);
                return;

            case -11: // end
                keyBits &= ~0x200000;
                onKeyReleased(0x200000);
                return;

            case -10: // send
                keyBits &= ~0x800000;
                onKeyReleased(0x800000);
                return;

            case -666: 
                keyBits &= ~0x100000;
                onKeyReleased(0x100000);
                return;

            case Canvas.KEY_NUM9:
                keyBits &= ~0x200;
                onKeyReleased(512);
                return;

            case Canvas.KEY_NUM7:
                keyBits &= ~0x80;
                onKeyReleased(128);
                return;

            case Canvas.KEY_NUM0:
                keyBits &= ~1;
                onKeyReleased(1);
                return;

            case Canvas.KEY_NUM1:
                keyBits &= ~2;
                onKeyReleased(2);
                return;

            case Canvas.KEY_POUND:
                keyBits &= ~0x400;
                onKeyReleased(1024);
                return;

            case Canvas.KEY_STAR:
                keyBits &= ~0x400;
                onKeyReleased(1024);
                return;

            case Canvas.KEY_NUM3:
                keyBits &= ~8;
                onKeyReleased(8);
                return;

            default:
                return;
        }
    }

    /**
     * Applies setFlags first and then clearFlags, so a bit named in both ends up cleared. The
     * subclass hook is called last, after any clock reset, and receives the clear mask.
     */
    public final void setState(long setFlags, long clearFlags)
            {
        timerFlags |= setFlags;
        timerFlags &= ~clearFlags;
        // Only an exact value of 2 resets the clock, and a mask such as 6 does not. Resetting both
        // timestamps to now makes the next updateTimer measure only the time since this call, not
        // the whole span while bit 2 was set.
        if(clearFlags == 2L)
        {
            lastTime = prevTime = System.currentTimeMillis();
            delta = 1L;
        }
        onStateChanged(clearFlags);
    }

    public final void resetFlags()
            {
        timerFlags = 0L;
    }

    /**
     * Both timestamps equal now and delta is 1, so the first updateTimer computes a real interval
     * from here.
     */
    public final void startTimer()
            {
        lastTime = prevTime = System.currentTimeMillis();
        elapsed = 0L;
        delta = 1L;
    }

    /**
     * delta becomes the milliseconds since the previous call; for example, timestamps 1000 then
     * 1040 give a delta of 40, and elapsed grows by that amount while the pause bit is clear.
     */
    public final void updateTimer()
            {
        prevTime = lastTime;
        lastTime = System.currentTimeMillis();
        delta = delta != 0L ? lastTime - prevTime : 1L;
        // Flag bit 2 pauses the elapsed-time counter
        if((timerFlags & 2L) == 0L)
            elapsed += delta;
    }

    /**
     * Bitmask of keys currently held, maintained by keyPressed and keyReleased.
     */
    public int keyBits;
    /**
     * Timestamp of the latest update from System.currentTimeMillis.
     */
    public long lastTime;
    /**
     * The value lastTime had before the latest update.
     */
    public long prevTime;
    /**
     * Milliseconds summed from delta while bit 2 of timerFlags is clear.
     */
    public long elapsed;
    /**
     * Length of the last frame in milliseconds; SplashScreen steps its fades and timers by it.
     */
    public long delta;
    /**
     * Changed only by setState and resetFlags.
     */
    private long timerFlags;
}
