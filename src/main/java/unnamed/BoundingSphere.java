package unnamed;

/**
 * A bounding sphere in world units.
 */
public final class BoundingSphere {

   public Vector3D2 center = new Vector3D2();

   public int radius;

   public final void set(int x, int y, int z, int r) {
      center.set(x, y, z);
      radius = r;
   }

   /**
    * Grows this sphere to the smallest sphere enclosing both itself and
    * the given one.
    */
   public final void include(BoundingSphere other) {
      int dx = other.center.x - center.x;
      int dy = other.center.y - center.y;
      int dz = other.center.z - center.z;
      int d = new Vector3D2(dx, dy, dz).length();
      if (d + other.radius <= radius) {
         return;
      }
      if (d + radius <= other.radius) {
         center.copyFrom(other.center);
         radius = other.radius;
         return;
      }
      int r = (d + radius + other.radius) >> 1;
      center.x += (int) ((long) dx * (r - radius) / d);
      center.y += (int) ((long) dy * (r - radius) / d);
      center.z += (int) ((long) dz * (r - radius) / d);
      radius = r;
   }
}
