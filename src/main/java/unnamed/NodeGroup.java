package unnamed;

/**
 * A group node that also keeps a list of controllers.
 *
 * <p>When controllers are present, the transform and bounds of the
 * group and its children are refreshed, every active controller is
 * applied, and then the transform and bounds are refreshed again if
 * needed.</p>
 */
public final class NodeGroup extends GroupNode {

   /** The controllers applied on each update. */
   public CameraRig[] controllers = null;

   /**
    * Appends a controller to the list.
    *
    * @param controller the controller to add
    */
   public final void addController(CameraRig controller) {
      // The array grows by one on each call, so adding n controllers copies O(n squared) entries.
      if (controllers == null) {
         controllers = new CameraRig[1];
         controllers[0] = controller;
      } else {
         CameraRig[] newControllers = new CameraRig[controllers.length + 1];
         System.arraycopy(controllers, 0, newControllers, 0, controllers.length);
         newControllers[controllers.length] = controller;
         controllers = newControllers;
      }
   }

   /**
    * Refreshes the world transform and the bounds of this group,
    * which enclose the bounds of all children.
    *
    * @param force true to force recomputation
    */
   public final void update(boolean force) {
      if (controllers != null) {
         // First pass, so controllers see an up-to-date transform and bounds.
         if (boundsDirty || force) {
            if (transformDirty || force) {
               if (parent != null) {
                  worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
               } else {
                  worldTransform.copyFrom(localTransform);
               }
            }
            for (Node child = super.firstChild; child != null; child = child.nextSibling) {
               // Children must be forced when the group's transform changed, because their world
               // transforms depend on it.
               child.update(transformDirty || force);
            }
            // Starts as a zero-radius sphere at the group origin and grows to cover each child.
            bounds.set(worldTransform.translateX, worldTransform.translateY, worldTransform.translateZ, 0);
            for (Node child = super.firstChild; child != null; child = child.nextSibling) {
               bounds.include(child.bounds);
            }
            boundsDirty = false;
            transformDirty = false;
         }
         // Applied in reverse order of addition, skipping inactive controllers.
         for (int i = controllers.length - 1; i >= 0; i--) {
            if (controllers[i].isActive()) {
               controllers[i].apply();
            }
         }
      }
      // Runs only if a controller marked the node dirty, or on force. Without controllers, this is
      // the only pass.
      if (boundsDirty || force) {
         if (transformDirty || force) {
            if (parent != null) {
               worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
            } else {
               worldTransform.copyFrom(localTransform);
            }
         }
         for (Node child = super.firstChild; child != null; child = child.nextSibling) {
            child.update(transformDirty || force);
         }
         bounds.set(worldTransform.translateX, worldTransform.translateY, worldTransform.translateZ, 0);
         for (Node child = super.firstChild; child != null; child = child.nextSibling) {
            bounds.include(child.bounds);
         }
         boundsDirty = false;
         transformDirty = false;
      }
   }
}
