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
   public int radius;

   /** Distance of the near plane. */
   public int offsetX;

   /** Distance of the far plane. */
   public int offsetY;

   /** Local-space plane normals: near, far, then the four sides. */
   public Vector3D2[] localPoints;

   /** World-space plane normals. */
   public Vector3D2[] worldPoints;

   /** World-space plane distances, one per plane. */
   public int[] screenCoords;

   /** Scratch vectors. */
   public static Vector3D2 tmpMatrixA = new Vector3D2();
   public static Vector3D2 tmpMatrixB = new Vector3D2();
   public static Vector3D2 tmpMatrixC = new Vector3D2();
   public int viewWidth;
   public int viewHeight;
   /** Tangent of half the field-of-view angle. */
   public int focal;
   /** focal scaled by the view's aspect ratio. */
   public int scaleFactor;

   /**
    * Constructs a frustum with the given view size, field of view
    * and plane distances.
    *
    * @param viewWidth  the view width
    * @param viewHeight the view height
    * @param radius     the field-of-view angle
    * @param offsetX    the near plane distance
    * @param offsetY    the far plane distance
    */
   public Body3D(int viewWidth, int viewHeight, int radius, int offsetX, int offsetY) {
      localPoints = new Vector3D2[6];
      worldPoints = new Vector3D2[6];
      for (int i = worldPoints.length - 1; i >= 0; i--) {
         worldPoints[i] = new Vector3D2();
      }
      screenCoords = new int[6];

      localPoints[0] = new Vector3D2(0, 0, -4096);
      localPoints[1] = new Vector3D2(0, 0, 4096);
      localPoints[2] = new Vector3D2();
      localPoints[3] = new Vector3D2();
      localPoints[4] = new Vector3D2();
      localPoints[5] = new Vector3D2();

      this.viewWidth = viewWidth;
      this.viewHeight = viewHeight;
      setDimensions(radius, offsetX, offsetY);
   }

   /**
    * Copy constructor that copies all state from another Body3D
    * instance; the plane normals are copied into new vectors.
    *
    * @param other the Body3D to copy from
    */
   public Body3D(Body3D other) {
      super(other);
      radius = other.radius;
      offsetX = other.offsetX;
      offsetY = other.offsetY;
      worldPoints = new Vector3D2[other.worldPoints.length];
      localPoints = new Vector3D2[other.localPoints.length];
      screenCoords = new int[other.screenCoords.length];
      for (int i = worldPoints.length - 1; i >= 0; i--) {
         worldPoints[i] = new Vector3D2();
         worldPoints[i].copyFrom(other.worldPoints[i]);
         localPoints[i] = new Vector3D2();
         localPoints[i].copyFrom(other.localPoints[i]);
      }
      System.arraycopy(other.screenCoords, 0, screenCoords, 0, other.screenCoords.length);
      focal = other.focal;
      scaleFactor = other.scaleFactor;
      viewWidth = other.viewWidth;
      viewHeight = other.viewHeight;
   }

   /**
    * Recomputes the world transform, transforms the plane normals
    * to world space and computes the plane distances.
    */
   public final void update(boolean force) {
      if (transformDirty || force) {
         if (parent != null) {
            worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
         } else {
            worldTransform.copyFrom(localTransform);
         }
         worldPoints = worldTransform.transformVectors(localPoints, worldPoints);
         tmpMatrixA = worldTransform.getTranslationInto(tmpMatrixA);
         tmpMatrixB = worldTransform.getZAxisInto(tmpMatrixB);
         tmpMatrixC.copyFrom(tmpMatrixB);
         tmpMatrixB.scale(-offsetX);
         tmpMatrixC.scale(-offsetY);
         tmpMatrixB.add(tmpMatrixA);
         tmpMatrixC.add(tmpMatrixA);
         screenCoords[0] = tmpMatrixB.dot(worldPoints[0]);
         screenCoords[1] = tmpMatrixC.dot(worldPoints[1]);
         screenCoords[2] = tmpMatrixA.dot(worldPoints[2]);
         screenCoords[3] = tmpMatrixA.dot(worldPoints[3]);
         screenCoords[4] = tmpMatrixA.dot(worldPoints[4]);
         screenCoords[5] = tmpMatrixA.dot(worldPoints[5]);
         transformDirty = false;
         super.boundsDirty = false;
      }
   }

   /**
    * Sets the field of view and plane distances and recomputes the
    * local normals of the four side planes from the sine and cosine
    * of half the angle.
    *
    * @param radius the field-of-view angle
    * @param offsetX the near plane distance
    * @param offsetY the far plane distance
    */
   public void setDimensions(int radius, int offsetX, int offsetY) {
      this.radius = radius;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      int halfA = MathUtil.sin(radius >> 1);
      int halfB = MathUtil.cos(radius >> 1);
      localPoints[2].set(halfB, 0, -halfA);
      localPoints[3].set(-halfB, 0, -halfA);
      localPoints[4].set(0, -halfB, -halfA);
      localPoints[5].set(0, halfB, -halfA);
      focal = (halfA << 12) / halfB;
      scaleFactor = focal * ((viewWidth << 12) / viewHeight) >> 12;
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
         if ((diff = sphere.center.dot(worldPoints[i]) - screenCoords[i]) < -sphere.radius) {
            return 0;
         }
         if (MathUtil.abs(diff) < sphere.radius) {
            visibility = 1;
         }
      }
      return visibility;
   }

   /** Does nothing; the frustum itself is never rendered. */
   public final void onContact(Body3D other, State state) {}

   /** Does nothing; the frustum itself is never rendered. */
   public final void onSeparate(Body3D other, State state) {}

   /**
    * Factory method for creating a Body3D instance.
    *
    * @param viewWidth  the view width
    * @param viewHeight the view height
    * @param radius     the field-of-view angle
    * @param offsetX    the near plane distance
    * @param offsetY    the far plane distance
    * @return a new Body3D subclass instance
    */
   public static Body3D createBody(int viewWidth, int viewHeight, int radius, int offsetX, int offsetY) {
      return new LayoutContext(viewWidth, viewHeight, radius, offsetX, offsetY);
   }
}
