package unnamed;

/**
 * The base of all scene graph nodes: parent and sibling links, a local
 * and a world transform, a bounding sphere and the dirty flags.
 *
 * <p>Every mutator writes the local transform, marks this node's
 * transform dirty and the bounds of this node and all its ancestors
 * dirty. The getters read the local transform.</p>
 */
public abstract class Node {

   /**
    * Null on the root; invalidate() walks these links upwards and stops there.
    */
   public Node parent;

   public Node nextSibling;

   public Transform localTransform = new Transform();

   public Transform worldTransform = new Transform();

   public boolean transformDirty = true;

   /** The bounds of this node or of one of its children are stale. */
   public boolean boundsDirty = true;

   public BoundingSphere bounds = new BoundingSphere();

   public boolean visible = true;

   public int flags;

   public Node() {}

   /**
    * Copies both transforms, visibility and flags only; parent, sibling and bounds are not copied,
    * so the copy starts unlinked with both dirty flags set.
    */
   public Node(Node other) {
      localTransform.copyFrom(other.localTransform);
      worldTransform.copyFrom(other.worldTransform);
      visible = other.visible;
      flags = other.flags;
   }

   /** Recomputes the world transform and the bounds if dirty or forced. */
   public abstract void update(boolean force);

   /** Queues this node for rendering if it is inside the frustum. */
   public abstract void queueIfInFrustum(Body3D camera, State state);

   /** Queues this node for rendering without a frustum test. */
   public abstract void queueUnculled(Body3D camera, State state);

   public abstract Node copy();

   /**
    * The base adds nothing: str is returned as given and level is unused.
    */
   public String toTreeString(String str, int level) {
      return str;
   }

   // animation playback, overridden by AnimatedMesh and GroupNode

   public void setRange(int start, int end) {}

   public void play(byte loopMode) {}

   public void stop() {}

   public boolean isPlaying() {
      return false;
   }

   public int getCurrentFrame() {
      return 0;
   }

   /**
    * Only this node's transform is stale, but each ancestor's bounds enclose this node's, so the
    * bounds flag is set all the way up to the root.
    */
   private void invalidate() {
      transformDirty = true;
      for (Node node = this; node != null; node = node.parent) {
         node.boundsDirty = true;
      }
   }

   public final void moveTo(int x, int y, int z) {
      localTransform.setTranslation(x, y, z);
      invalidate();
   }

   /** Copies the given position. */
   public final void setPosition(Vector3D2 position) {
      localTransform.setTranslationVector(position);
      invalidate();
   }

   public final void translate(int x, int y, int z) {
      localTransform.translate(x, y, z);
      invalidate();
   }

   public final void setRotation(int pitch, int yaw, int roll) {
      localTransform.setRotation(pitch, yaw, roll);
      invalidate();
   }

   public final void rotate(int pitch, int yaw, int roll) {
      localTransform.rotate(pitch, yaw, roll);
      invalidate();
   }

   public final void setScale(int x, int y, int z) {
      localTransform.setScale(x, y, z);
      invalidate();
   }

   public final int getX() {
      return localTransform.translateX;
   }

   public final int getY() {
      return localTransform.translateY;
   }

   public final int getZ() {
      return localTransform.translateZ;
   }

   public final Vector3D2 getTranslationCopy() {
      return localTransform.getTranslationCopy();
   }

   public final int getAngleY() {
      return localTransform.getAngleY();
   }

   public final Vector3D2 getRotation() {
      return localTransform.getRotation();
   }

   public final Vector3D2 getZAxis() {
      return localTransform.getZAxis();
   }

   /**
    * Writes into the caller's vector and returns it, so repeated calls can reuse one object.
    */
   public final Vector3D2 getYAxisInto(Vector3D2 axis) {
      axis.copyFrom(localTransform.getYAxis());
      return axis;
   }

   public final int getM00() {
      return localTransform.m00;
   }

   public final int getM02() {
      return localTransform.m02;
   }

   public final int getM20() {
      return localTransform.m20;
   }

   public final int getM22() {
      return localTransform.m22;
   }
}
