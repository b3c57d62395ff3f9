package unnamed;

/**
 * An abstract scene graph node whose bounding sphere is sized by a
 * local radius.
 *
 * <p>During update the bounding sphere is centered on the world
 * translation, and its radius is the largest of the X, Y, and Z scale
 * components of the world transform multiplied by the boundingRadius field.</p>
 *
 * @see Node
 */
public abstract class ScaledNode extends Node {

   /**
    * The bounding radius in local units. Defaults to 0.
    */
   public int boundingRadius = 0;

   public ScaledNode() {}

   /**
    * Copy constructor that copies state from another
    * ScaledNode instance.
    *
    * @param other the ScaledNode to copy from
    */
   public ScaledNode(ScaledNode other) {
      super(other);
      boundingRadius = other.boundingRadius;
   }

   /**
    * Recomputes the world transform and the bounding sphere: the
    * maximum of the X, Y, and Z scale components, multiplied by the
    * bounding radius and shifted right by 12 bits (fixed-point
    * multiply), gives the radius.
    */
   public void update(boolean force) {
      if (transformDirty || force) {
         if (parent != null) {
            worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
         } else {
            worldTransform.copyFrom(localTransform);
         }
         // Takes the largest absolute scale, so the sphere covers non-uniformly scaled and
         // mirrored nodes.
         int radius = MathUtil.max(MathUtil.max(MathUtil.abs(worldTransform.scaleX), MathUtil.abs(worldTransform.scaleY)), MathUtil.abs(worldTransform.scaleZ));
         // 12-bit fixed point. For example, scale 8192 (2.0) with boundingRadius 50 gives radius
         // 100.
         radius = radius * boundingRadius >> 12;
         // The sphere is centered on the world translation.
         bounds.set(worldTransform.translateX, worldTransform.translateY, worldTransform.translateZ, radius);
         transformDirty = false;
         boundsDirty = false;
      }
   }

   /**
    * Creates an indented string representation for debugging.
    *
    * @param s the base string
    * @param depth the indentation depth
    * @return the indented string
    */
   public final String indent(String s, int depth) {
      for (int i = 0; i < depth; i++) {
         // Appends two spaces per level. A depth of 0 or less adds none.
         s = new StringBuffer().append(s).append("  ").toString();
      }
      return new StringBuffer().append(s).append("\n").toString();
   }
}
