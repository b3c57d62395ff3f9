package unnamed;

/**
 * A view frustum node.
 *
 * <p>Six planes (near, far, and four sides) are kept as normals in
 * local space. On update they are transformed to world space and the
 * distance of each plane is computed, so that bounding spheres can be
 * classified as outside, intersecting or inside the frustum.</p>
 */
public abstract class Body3D extends ScaledNode {
   /** The field-of-view angle. */
   public int fieldOfView;

   /** Distance of the near plane. */
   public int nearDistance;

   /** Distance of the far plane. */
   public int farDistance;

   /** Local-space plane normals: near, far, then the four sides. */
   public Vector3D2[] localNormals;

   /** World-space plane normals. */
   public Vector3D2[] worldNormals;

   /** World-space plane distances, one per plane. */
   public int[] planeDistances;

   /** Scratch vectors. */
   public static Vector3D2 tmpPosition = new Vector3D2();
   /**
    * Scratch vectors shared by all frusta, so update must not run for two frusta at once.
    */
   public static Vector3D2 tmpNearPoint = new Vector3D2();
   public static Vector3D2 tmpFarPoint = new Vector3D2();
   /**
    * Used only for the aspect ratio in scaleFactor. viewHeight must be nonzero.
    */
   public int viewWidth;
   public int viewHeight;
   /** Tangent of half the field-of-view angle. */
   public int tanHalfFov;
   /** tanHalfFov scaled by the view's aspect ratio. */
   public int scaleFactor;

   /**
    * Constructs a frustum with the given view size, field of view
    * and plane distances.
    *
    * @param viewWidth  the view width
    * @param viewHeight the view height
    * @param fieldOfView the field-of-view angle
    * @param nearDistance the near plane distance
    * @param farDistance the far plane distance
    */
   public Body3D(int viewWidth, int viewHeight, int fieldOfView, int nearDistance, int farDistance) {
      localNormals = new Vector3D2[6];
      worldNormals = new Vector3D2[6];
      for (int i = worldNormals.length - 1; i >= 0; i--) {
         worldNormals[i] = new Vector3D2();
      }
      planeDistances = new int[6];

      // Near faces -z and far faces +z. 4096 is unit length in the 12-bit fixed point used here.
      localNormals[0] = new Vector3D2(0, 0, -4096);
      localNormals[1] = new Vector3D2(0, 0, 4096);
      // Side normals are filled by setDimensions.
      localNormals[2] = new Vector3D2();
      localNormals[3] = new Vector3D2();
      localNormals[4] = new Vector3D2();
      localNormals[5] = new Vector3D2();

      this.viewWidth = viewWidth;
      this.viewHeight = viewHeight;
      // Must follow the view size assignment, because setDimensions reads viewWidth and
      // viewHeight.
      setDimensions(fieldOfView, nearDistance, farDistance);
   }

   /**
    * Copy constructor that copies all state from another Body3D
    * instance; the plane normals are copied into new vectors.
    *
    * @param other the Body3D to copy from
    */
   public Body3D(Body3D other) {
      super(other);
      fieldOfView = other.fieldOfView;
      nearDistance = other.nearDistance;
      farDistance = other.farDistance;
      worldNormals = new Vector3D2[other.worldNormals.length];
      localNormals = new Vector3D2[other.localNormals.length];
      planeDistances = new int[other.planeDistances.length];
      // The loop is bounded by worldNormals but also indexes localNormals. Both arrays have six
      // entries.
      for (int i = worldNormals.length - 1; i >= 0; i--) {
         worldNormals[i] = new Vector3D2();
         worldNormals[i].copyFrom(other.worldNormals[i]);
         localNormals[i] = new Vector3D2();
         localNormals[i].copyFrom(other.localNormals[i]);
      }
      System.arraycopy(other.planeDistances, 0, planeDistances, 0, other.planeDistances.length);
      tanHalfFov = other.tanHalfFov;
      scaleFactor = other.scaleFactor;
      viewWidth = other.viewWidth;
      viewHeight = other.viewHeight;
   }

   /**
    * Recomputes the world transform, transforms the plane normals
    * to world space and computes the plane distances.
    */
   public final void update(boolean force) {
      // force recomputes even when the transform is not dirty.
      if (transformDirty || force) {
         if (parent != null) {
            worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
         } else {
            worldTransform.copyFrom(localTransform);
         }
         // Normals must be in world space before the plane distances below are computed.
         worldNormals = worldTransform.transformVectors(localNormals, worldNormals);
         tmpPosition = worldTransform.getTranslationInto(tmpPosition);
         // The near and far points lie along the world Z axis, scaled by the negated near and far
         // distances, from the camera position.
         tmpNearPoint = worldTransform.getZAxisInto(tmpNearPoint);
         tmpFarPoint.copyFrom(tmpNearPoint);
         tmpNearPoint.scale(-nearDistance);
         tmpFarPoint.scale(-farDistance);
         tmpNearPoint.add(tmpPosition);
         tmpFarPoint.add(tmpPosition);
         planeDistances[0] = tmpNearPoint.dot(worldNormals[0]);
         planeDistances[1] = tmpFarPoint.dot(worldNormals[1]);
         // The four side planes all pass through the camera position.
         planeDistances[2] = tmpPosition.dot(worldNormals[2]);
         planeDistances[3] = tmpPosition.dot(worldNormals[3]);
         planeDistances[4] = tmpPosition.dot(worldNormals[4]);
         planeDistances[5] = tmpPosition.dot(worldNormals[5]);
         transformDirty = false;
         // Bounds are never computed for a frustum, so the flag is just cleared.
         super.boundsDirty = false;
      }
   }

   /**
    * Sets the field of view and plane distances and recomputes the
    * local normals of the four side planes from the sine and cosine
    * of half the angle.
    *
    * @param fieldOfView the field-of-view angle
    * @param nearDistance the near plane distance
    * @param farDistance the far plane distance
    */
   public void setDimensions(int fieldOfView, int nearDistance, int farDistance) {
      this.fieldOfView = fieldOfView;
      this.nearDistance = nearDistance;
      this.farDistance = farDistance;
      // Uses half the angle, in the units of MathUtil.sin.
      int sinHalf = MathUtil.sin(fieldOfView >> 1);
      int cosHalf = MathUtil.cos(fieldOfView >> 1);
      localNormals[2].set(cosHalf, 0, -sinHalf);
      localNormals[3].set(-cosHalf, 0, -sinHalf);
      localNormals[4].set(0, -cosHalf, -sinHalf);
      localNormals[5].set(0, cosHalf, -sinHalf);
      // 12-bit fixed point. For example, sin 2048 and cos 3547 give (2048 << 12) / 3547 = 2364. A
      // half angle with zero cosine would divide by zero.
      tanHalfFov = (sinHalf << 12) / cosHalf;
      // The aspect ratio is also 12-bit. For 176x208 it is 3465, and 2364 * 3465 >> 12 = 1999.
      scaleFactor = tanHalfFov * ((viewWidth << 12) / viewHeight) >> 12;
   }

   /**
    * Classifies a bounding sphere against the frustum planes.
    *
    * <ul>
    *   <li>0 — outside a plane</li>
    *   <li>1 — touching a plane</li>
    *   <li>2 — inside all planes</li>
    * </ul>
    *
    * @param sphere the bounding sphere to test
    * @return the visibility class (0, 1, or 2)
    */
   public final byte classifyVisibility(BoundingSphere sphere) {
      byte visibility = 2;
      for (int i = 5; i >= 0; i--) {
         int diff;
         // A signed distance below -radius puts the whole sphere outside this plane. One such
         // plane is enough to reject.
         if ((diff = sphere.center.dot(worldNormals[i]) - planeDistances[i]) < -sphere.radius) {
            return 0;
         }
         // Straddling one plane only downgrades the result. Later planes can still reject the
         // sphere.
         if (MathUtil.abs(diff) < sphere.radius) {
            visibility = 1;
         }
      }
      return visibility;
   }

   /** Does nothing; the frustum itself is never rendered. */
   public final void queueIfInFrustum(Body3D camera, State state) {}

   /** Does nothing; the frustum itself is never rendered. */
   public final void queueUnculled(Body3D camera, State state) {}

   /**
    * Factory method for creating a Body3D instance.
    *
    * @param viewWidth  the view width
    * @param viewHeight the view height
    * @param fieldOfView the field-of-view angle
    * @param nearDistance the near plane distance
    * @param farDistance the far plane distance
    * @return a new Body3D subclass instance
    */
   public static Body3D createBody(int viewWidth, int viewHeight, int fieldOfView, int nearDistance, int farDistance) {
      // AnimatedMesh casts the camera to LayoutContext, so this must return one.
      return new LayoutContext(viewWidth, viewHeight, fieldOfView, nearDistance, farDistance);
   }
}
