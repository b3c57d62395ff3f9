package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

/**
 * The camera: a frustum that owns the renderer's layout (perspective
 * and screen centre).
 */
public final class LayoutContext extends Body3D {

   public FigureLayout layout;

   public LayoutContext(int viewWidth, int viewHeight, int radius, int offsetX, int offsetY) {
      super(viewWidth, viewHeight, radius, offsetX, offsetY);
      layout = new FigureLayout();
      layout.setPerspective(offsetX, offsetY, radius);
      layout.setCenter(viewWidth / 2, viewHeight / 2);
   }

   private LayoutContext(LayoutContext other) {
      super(other);
      layout = other.layout;
   }

   public final Node copy() {
      return new LayoutContext(this);
   }
}
