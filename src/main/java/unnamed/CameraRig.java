package unnamed;

/**
 * Turns the eye so that it looks at the target (Y up, the eye looks
 * along its local -Z axis).
 */
public final class CameraRig {

   private static final Vector3D2 UP = new Vector3D2(0, 4096, 0);

   private Node target;

   private Node eye;

   private Vector3D2 xAxis = new Vector3D2();

   private Vector3D2 yAxis = new Vector3D2();

   private Vector3D2 zAxis = new Vector3D2();

   public CameraRig(Node target, Node eye) {
      this.target = target;
      this.eye = eye;
   }

   public final boolean isActive() {
      return target != null && eye != null;
   }

   public final void apply() {
      eye.worldTransform.getTranslationInto(zAxis);
      zAxis.subtract(target.worldTransform.getTranslationInto(yAxis));
      zAxis.normalize();
      UP.cross(zAxis, xAxis);
      xAxis.normalize();
      zAxis.cross(xAxis, yAxis);
      eye.localTransform.setAxes(xAxis, yAxis, zAxis);
      eye.translate(0, 0, 0);
   }
}
