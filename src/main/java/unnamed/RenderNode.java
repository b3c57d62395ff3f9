package unnamed;

/**
 * An abstract scene graph node with a render layer and lighting state
 * that queues itself on its layer in its
 * queueIfInFrustum/queueUnculled callbacks.
 *
 * @see ScaledNode
 */
public abstract class RenderNode extends ScaledNode {

   /**
    * The render layer this node is queued on.
    */
   public int layer;

   /** The node's transform relative to the camera, set when it is queued for rendering. */
   public Transform viewTransform = new Transform();

   /**
    * Whether dynamic lighting is enabled for this node.
    */
   public boolean lit;

   /**
    * Nodes start on layer 0.
    */
   public RenderNode() {
      this.layer = 0;
   }

   /**
    * Copy constructor that copies state from another
    * RenderNode instance.
    *
    * @param other the RenderNode to copy from
    */
   public RenderNode(RenderNode other) {
      super(other);
      layer = other.layer;
      lit = other.lit;
   }

   /**
    * Queues this node on its render layer when it is visible and its
    * bounds are at least partly inside the frustum.
    *
    * @param camera the frustum
    * @param state the render state collecting queued nodes
    */
   public void queueIfInFrustum(Body3D camera, State state) {
      byte visibility;
      if (visible 
            && ((visibility = camera.classifyVisibility(bounds)) == 2 || visibility == 1)) {
         // The order matters: the camera inverse times the node's world transform gives camera
         // space.
         viewTransform = camera.worldTransform.invertInto(viewTransform);
         viewTransform.multiplyAssign(worldTransform);
         // viewTransform must be set before queuing, because render reads it.
         state.addToLayer(layer, this);
      }
   }

   /**
    * Queues this node on its render layer when it is visible,
    * without a frustum test.
    *
    * @param camera the frustum
    * @param state the render state collecting queued nodes
    */
   public void queueUnculled(Body3D camera, State state) {
      if (visible) {
         viewTransform = camera.worldTransform.invertInto(viewTransform);
         viewTransform.multiplyAssign(worldTransform);
         state.addToLayer(layer, this);
      }
   }

   /**
    * Renders this node's visual content.
    */
   public abstract void render();

   /**
    * Creates a 3D mesh node from resource files.
    *
    * @param meshName the mesh resource name
    * @param boundingRadius the bounding radius
    * @return a new AnimatedMesh instance
    */
   public static RenderNode createMesh(String meshName, int boundingRadius) {
      return new AnimatedMesh(meshName, boundingRadius);
   }

   /**
    * Creates a FigureNode from the given name.
    *
    * @param modelName the model name
    * @return a new FigureNode instance
    */
   public static RenderNode createFromName(String modelName) {
      return new FigureNode(modelName);
   }

   /**
    * Applies a texture set to this node's mesh.
    *
    * @param texture the texture set implementation
    */
   public abstract void setTexture(Texture2 texture);

   /**
    * Releases mesh resources held by this node.
    */
   public abstract void dispose();

   /**
    * Updates animation state. Default implementation is a no-op.
    *
    * @param time the current time
    */
   public void advance(long time) {}

   /**
    * Enables or disables dynamic lighting for this node.
    *
    * @param enabled true to enable lighting
    */
   public void setLighting(boolean enabled) {
      // The base only sets the flag. AnimatedMesh also creates the shared light.
      lit = enabled;
   }
}
