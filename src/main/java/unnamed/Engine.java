package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

/**
 * The Callback of the 3D world: binds the renderer to the frame's
 * Graphics, flushes each flagged layer and releases it at the end.
 */
public final class Engine extends Callback {

   /** The renderer the nodes draw with. */
   public static Graphics3D graphics3D = new Graphics3D();

   public final void flush() {
      graphics3D.flush();
   }

   public final void bind(Graphics graphics) {
      graphics3D.bind(graphics);
   }

   public final void release(Graphics graphics) {
      // Flushes first so everything still queued is drawn into this frame's Graphics before it is
      // released.
      graphics3D.flush();
      graphics3D.release(graphics);
   }
}
