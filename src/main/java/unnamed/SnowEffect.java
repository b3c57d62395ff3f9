/*
 * Animates falling snow, or confetti, as filled rectangles, plus ten trail particles that spread
 * out from the screen center. update advances all particles in fixed 50 ms steps, and paint draws
 * their current state. elapsed, which stops growing once it reaches 4096, sets the spawn area,
 * growth rate and drift. Each particle's size value sets its drawn size, color and drift, and the
 * particle respawns once that value passes 4200. Fixed Random seeds make every run repeat the same
 * pattern.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class SnowEffect extends Scene {
  private int width, height;
  private int count;

  public SnowEffect(int w, int h, int count, boolean asConfetti) {
    init(w, h, count, asConfetti);
  }
  private void init(int w, int h, int count, boolean asConfetti) {
    confetti = asConfetti;
    this.count = count;
    width = w;
    height = h;
    
    if (asConfetti) {
      random = new Random(13);
    } else {
      random = new Random(11);
    }
    
    timeAccumulator = 0;
    elapsed = 0;

    setCount(count);

    // Ten trail slots, each given a random starting phase so the trails do not respawn together.
    trailX = new int[8 + 2];
    trailY = new int[8 + 2];
    trailPhase = new int[8 + 2];

    for (int i = 0; i < trailX.length; i++) {
      respawnTrail(i);
      trailPhase[i] = random.nextInt(4096);
    }
  }
  
  private int colorBright = 0xFFFFFF;
  private int colorDim =    0x666666;
  
  private void applyTheme(final int index) {
    // Colors cycle by particle index modulo 4: indices 0 and 1 get red shades, and 2 and 3 get
    // white shades.
    switch (index % 4) {
      case 0:
        colorBright = 0xEE0000;
        colorDim =    0xDD0000;
        break;
      case 1:
        colorBright = 0xEE0000;
        colorDim =    0xDD0000;
        break;
      case 2:
        colorBright = 0xFFFFFF;
        colorDim =    0xEEEEEE;
        break;
      case 3:
        colorBright = 0xFFFFFF;
        colorDim =    0xEEEEEE;
        break;
    }
  }

  private int[] xs;
  private int[] ys;
  private int[] sizes;
  
  private int[] trailX;
  private int[] trailY;
  private int[] trailPhase;
  
  private boolean confetti;
  private Random random;
  private int timeAccumulator;
  private void setCount(int newCount) {
    // A zero or negative count drops the arrays; paint and update then loop zero times.
    if (newCount <= 0) {
      xs = null;
      ys = null;
      sizes = null;
      count = newCount;
      return;
    }
    if (xs != null && ys != null && sizes != null) {
      int[] newXs = new int[newCount];
      int[] newYs = new int[newCount];
      int[] newSizes = new int[newCount];

      // Shrinking keeps the first newCount particles; growing keeps the old ones and randomizes
      // the added tail.
      if (newXs.length <= xs.length) {
        System.arraycopy(xs, 0, newXs, 0, newXs.length);
        System.arraycopy(ys, 0, newYs, 0, newYs.length);
        System.arraycopy(sizes, 0, newSizes, 0, newSizes.length);
      } else {
        System.arraycopy(xs, 0, newXs, 0, xs.length);
        System.arraycopy(ys, 0, newYs, 0, ys.length);
        System.arraycopy(sizes, 0, newSizes, 0, sizes.length);

        for (int i = xs.length - 1; i < newXs.length; i++) {
          newXs[i] = random.nextInt(width);
          newYs[i] = random.nextInt(height);
          newSizes[i] = random.nextInt(4096);
        }
      }
      
      xs = null; ys = null; sizes = null;
      xs = newXs;
      ys = newYs;
      sizes = newSizes;
    } else {
      xs = new int[newCount];
      ys = new int[newCount];
      sizes = new int[newCount];
      for (int i = 0; i < xs.length; i++) {
        xs[i] = random.nextInt(width);
        ys[i] = random.nextInt(height);
        // The first spawn puts every particle up to one screen height above the top, so they fall
        // into view.
        ys[i] -= height;
        sizes[i] = random.nextInt(4096);
      }
    }
    
    count = newCount;
  }

  public final void paint(final Graphics g) {
    int x;
    int y;
    int w;
    int h;
    int s;
    int deltaY;
    int color;

    for (int i = 0; i < count; i++) {
      x = xs[i];
      y = ys[i];
      // Sways x with MathUtil.sin of y, scaled by 3 and shifted down 12 bits.
      s = MathUtil.sin((y << 12) / (height >> 2));
      x += ((s * 3) >> 12) ;
      w = h = getSize(sizes[i]);

      if (confetti) {
        applyTheme(i);
        color = Scene.lerpColor(colorDim, colorBright, sizes[i]);
        deltaY = s;
        // Confetti height follows the same sine, so each piece narrows and widens as it falls. A
        // negative height is mirrored and its color darkened toward black.
        deltaY = (deltaY * h) >> 12;
        if (deltaY < 0) {
          deltaY = -deltaY;
          color = Scene.lerpColor(color, 0x0, 768 * 4);
        }
        h = deltaY;
      } else {
        color = Scene.lerpColor(colorDim, colorBright, sizes[i]);
      }
      
      g.setColor(color);
      g.fillRect(x, y, w, h);
    }

    // Trails appear only after 1000 ms while active, and those in the upper half wait until 2200
    // ms.
    if (elapsed > 1000 && active) {
      for (int i = 0; i < trailX.length; i++) {
        if (trailY[i] < (height >> 1) && elapsed < 2200) {
          continue;
        }
        g.setColor(Scene.lerpColor(colorDim, colorBright, trailPhase[i]));
        s = getTrailSize(i);
        g.fillRect(trailX[i], trailY[i] + (height >> 4), s, s);
      }
    }
  }

  public final void update(final long elapsedTime) {
    timeAccumulator += elapsedTime;
    if (elapsed < 4096) elapsed += elapsedTime;
    // A 120 ms call runs two steps and carries 20 ms forward; exactly 50 ms runs none, because the
    // test is strict.
    final int frameTime = 1000 / 20;
    while (timeAccumulator > frameTime) {
      timeAccumulator -= frameTime;
      for (int i = 0; i < count; i++) {
        // Growth speeds up with elapsed; for example, elapsed 2048 adds 150 per step.
        sizes[i] += (elapsed * 300) >> 12;
        // Particles right of center drift right and the rest drift left, so the field spreads
        // outward.
        if (xs[i] > (width >> 1)) {
          xs[i] += getDriftX(sizes[i]);
        } else {
          xs[i] -= getDriftX(sizes[i]);
        }
        ys[i] += getDriftY(sizes[i]);
        if (xs[i] > width || xs[i] < 0) {
          respawn(i);
        }
        if (ys[i] > height) {
          respawn(i);
        }
        if (sizes[i] > 4200) {
          respawn(i);
        }
      }

      for (int i = 0; i < trailX.length; i++) {
        trailPhase[i] += (elapsed * 200) >> 12;
        if (trailX[i] > (width >> 1)) {
          trailX[i] += getTrailDrift(trailPhase[i], trailY[i] <= (height >> 1));
        } else {
          trailX[i] -= getTrailDrift(trailPhase[i], trailY[i] <= (height >> 1));
        }
        // Trails below the middle move down and the rest move up, away from the center.
        if (trailY[i] > (height >> 1)) {
          trailY[i] += getDriftY(trailPhase[i]);
        } else {
          trailY[i] -= getDriftY(trailPhase[i]);
        }
        if (trailPhase[i] > 2048) {
          respawnTrail(i);
        }
      }
    }
  }

  private void respawn(final int i) {
    ys[i] = -4;
    // Up to 1024 ms, particles respawn just above the top at -4. Up to 3000 ms they respawn within
    // the top half, and after that anywhere in the top three quarters.
    if (elapsed > 3000) {
      ys[i] = random.nextInt((3 * height) >> 2);
    } else if (elapsed > 1024) {
      ys[i] = random.nextInt(height >> 1) - 4;
    }
    // The side margin grows with elapsed: width 240 at elapsed 4096 gives random(232) + 4, so x
    // runs from 4 to 235.
    xs[i] = (random.nextInt(width - ((8 * elapsed) >> 12))) + ((4 * elapsed) >> 12);
    // New sizes start lower as time passes, and are 0 once elapsed reaches 4096.
    sizes[i] = (4096 - elapsed) <= 0 ? 0 : random.nextInt(4096 - elapsed);
  }
  private void respawnTrail(final int i) {
    // Trails start in the central quarter: width 240 gives random(60) + 90, so x runs from 90 to
    // 149.
    trailX[i] = random.nextInt(width >> 2) + (width >> 1) - (width >> 3);
    trailY[i] = random.nextInt(height >> 2) + (height >> 1) - (height >> 3);
    trailPhase[i] = 0;
  }
  
  private int getDriftX(final int size) {
    // Size values under 512 have no sideways drift.
    if (size < 512) {
      return 0;
    }
    
    return Scene.easeOut(0, Scene.lerp(1, 15, size), elapsed);
  }
  private static int getDriftY(final int size) {
    return Scene.easeIn(1, 4, size);
  }
  private static int getSize(final int size) {
    return Scene.lerp(3, 7, size);
  }

  private int getTrailSize(final int i) {
    // Upper-half trails get negative sizes, running from -1 toward -10.
    if (trailY[i] > (height >> 1)) {
      return Scene.lerp(1, 10, trailPhase[i]);
    } else {
      return Scene.lerp(-1, -10, trailPhase[i]);
    }
  }

  private int getTrailDrift(final int phase, final boolean upperHalf) {
    if (phase < 512) {
      return 0;
    }

    return Scene.lerp(0, Scene.lerp(1, upperHalf ? 10 : 4, phase), elapsed);
  }
}
