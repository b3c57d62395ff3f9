/*
 * Builds a camera node that owns a renderer layout: perspective from the near and far distances
 * and field of view, centred at half the view size.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

/**
 * The camera: a frustum that owns the renderer's layout (perspective
 * and screen centre).
 */
public final class LayoutContext extends Body3D {

   public FigureLayout layout;

   public LayoutContext(int viewWidth, int viewHeight, int fieldOfView, int nearDistance, int farDistance) {
      super(viewWidth, viewHeight, fieldOfView, nearDistance, farDistance);
      layout = new FigureLayout();
      layout.setPerspective(nearDistance, farDistance, fieldOfView);
      layout.setCenter(viewWidth / 2, viewHeight / 2);
   }

   private LayoutContext(LayoutContext other) {
      super(other);
      // The copy shares this FigureLayout object, so changing its perspective or centre affects
      // both cameras.
      layout = other.layout;
   }

   public final Node copy() {
      return new LayoutContext(this);
   }
}
