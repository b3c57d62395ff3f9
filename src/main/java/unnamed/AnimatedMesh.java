package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * An animated mesh rendered with the Mascot Capsule 3D V3 engine.
 * The mesh combines a Figure with a frame-based animation table
 * (ActionTable).
 *
 * <p>Each instance maintains its own playback state including a start
 * time, current frame, loop mode, and playing flag. The shared static
 * fields hold the lighting setup and a reusable affine transform that
 * is filled from the node's camera-relative transform before each
 * render call.</p>
 *
 * @see ActionTable
 * @see Figure
 */
public final class AnimatedMesh extends RenderNode {

   /**
    * Passed to renderFigure when lit is false. It has no light, so unlit meshes are drawn without
    * dynamic shading.
    */
   public static Effect3D defaultEffect = new Effect3D(null, 0, true, null);

   /**
    * Shared by every mesh. Stays null until some mesh calls setLighting(true).
    */
   public static Light sharedLight;

   /**
    * Passed to renderFigure when lit is set. It is created only in setLighting(true), together
    * with sharedLight.
    */
   public static Effect3D sharedEffect;

   /**
    * Scratch objects shared by all meshes. Each render call refills them completely, so render
    * must not run for two meshes at once.
    */
   private static AffineTrans tmpTransform = new AffineTrans();
   private static int[] matrixBuffer = new int[12];

   private Figure figure;

   private ActionTable actionTable;

   /**
    * Whole frames in action 0 of the table. Stays 0 when the action table fails to load, which
    * keeps play() from starting.
    */
   private int animLength;

   /** Start frame for the playback range. Defaults to 0. */
   private int startFrame;

   /** End frame for the playback range. Defaults to animLength. */
   private int endFrame;

   /** The current animation frame index. */
   private int currentFrame;

   /**
    * -1 means the clock is unset. The next advance call takes its time as frame startFrame.
    */
   private long startTime;

   private boolean playing;

   /**
    * The loop mode: 2 loops back to the start frame; any other
    * value stops at the end frame.
    */
   private byte loopMode;

   /**
    * Taken from the camera when the node is queued. Copies start with null, so render needs a
    * queue call first.
    */
   private FigureLayout layout;

   /** Animation time units per frame. */
   private static final int frameDuration = 33;

   /**
    * Loads an animated mesh from resource files.
    *
    * <p>Reads the mesh from name.mbac and the animation table from
    * name.mtra, both decoded through the resource loader. After
    * loading, sets default playback to loop mode 2, at frame 0
    * through end animLength.</p>
    *
    * @param name  the base name of the mesh resource files
    *              (without extensions)
    * @param boundingRadius the bounding radius
    */
   public AnimatedMesh(String name, int boundingRadius) {
      this.boundingRadius = boundingRadius;
      try {
         if (Debug.enabled) {
            System.out.println(new StringBuffer().append("loading V3-Mesh start: ").append(name).append(".mbac  : ").append(Runtime.getRuntime().freeMemory()).toString());
         }
         // On any failure figure stays null, and render and setTexture then do nothing. The action
         // table is still loaded independently.
         figure = new Figure(ResourceLoader.readReversedResource(new StringBuffer().append(name).append(".mbac").toString()));
         if (Debug.enabled) {
            System.out.println(new StringBuffer().append("loading V3-mesh: ").append(name).append(".mbac  : ").append(Runtime.getRuntime().freeMemory()).toString());
         }
      } catch (Exception ex) {
         if (Debug.enabled) {
            System.out.println(new StringBuffer().append("(").append(Runtime.getRuntime().freeMemory()).append(") : could not create V3Mesh (Figure) : ").append(name).append("  : ").append(ex).toString());
         }
         figure = null;
      }
      try {
         if (Debug.enabled) {
            System.out.println(new StringBuffer().append("loading V3-Action start: ").append(name).append(".mtra  : ").append(Runtime.getRuntime().freeMemory()).toString());
         }
         // A failure here leaves playing false and animLength 0. The figure can still be drawn in
         // its default posture.
         actionTable = new ActionTable(ResourceLoader.readReversedResource(new StringBuffer().append(name).append(".mtra").toString()));
         if (Debug.enabled) {
            System.out.println(new StringBuffer().append("loading V3-Action end: ").append(name).append(".mtra  : ").append(Runtime.getRuntime().freeMemory()).toString());
         }
         playing = true;
         loopMode = 2;
         // getNumFrames returns a 16.16 fixed-point count; the shift keeps whole frames. For
         // example, 0x000A8000 (10.5) gives 10.
         animLength = actionTable.getNumFrames(0) >> 16;
         currentFrame = 0;
         startFrame = 0;
         endFrame = animLength;
         // The playback clock anchors on the first advance call, not at load time.
         startTime = -1L;
         if (Debug.enabled) {
            System.out.println(new StringBuffer().append("anim_duration: ").append(animLength).toString());
         }
      } catch (Exception ex) {
         if (Debug.enabled) {
            System.out.println(new StringBuffer().append("(").append(Runtime.getRuntime().freeMemory()).append(") : could not create V3Mesh (ActionTable) : ").append(name).append("  : ").append(ex).toString());
         }
         actionTable = null;
         playing = false;
      }
      layout = null;
   }

   /**
    * Copy constructor that copies state from another AnimatedMesh
    * instance. The mesh and action table references are shared (not
    * deep-copied). Playback state is copied by value. The layout is
    * reset to null and is set again when the node is queued.
    *
    * @param other the AnimatedMesh to copy from
    */
   private AnimatedMesh(AnimatedMesh other) {
      super(other);
      boundingRadius = other.boundingRadius;
      figure = other.figure;
      actionTable = other.actionTable;
      layer = other.layer;
      visible = other.visible;
      layout = null;
      playing = other.playing;
      loopMode = other.loopMode;
      animLength = other.animLength;
      startFrame = other.startFrame;
      endFrame = other.endFrame;
      currentFrame = other.currentFrame;
      startTime = other.startTime;
   }

   /**
    * Creates a copy of this AnimatedMesh sharing the underlying
    * mesh and action table. The layout reference is reset to null.
    */
   public final Node copy() {
      return new AnimatedMesh(this);
   }

   /**
    * Same test as RenderNode, but it also records the camera's layout for render. Visibility 1 or
    * 2 means the sphere is not outside any plane.
    */
   public final void queueIfInFrustum(Body3D camera, State state) {
      byte visibility;
      if (visible 
            && ((visibility = camera.classifyVisibility(bounds)) == 2 || visibility == 1)) {
         // The camera's inverse must come first. World-to-camera times node-to-world gives the
         // node's transform in camera space.
         super.viewTransform = camera.worldTransform.invertInto(super.viewTransform);
         super.viewTransform.multiplyAssign(worldTransform);
         state.addToLayer(layer, this);
         // The camera must be a LayoutContext. Body3D.createBody always returns one.
         layout = ((LayoutContext) camera).layout;
      }
   }

   public final void queueUnculled(Body3D camera, State state) {
      if (visible) {
         super.viewTransform = camera.worldTransform.invertInto(super.viewTransform);
         super.viewTransform.multiplyAssign(worldTransform);
         state.addToLayer(layer, this);
         layout = ((LayoutContext) camera).layout;
      }
   }

   /**
    * Renders the animated mesh using the V3 engine.
    *
    * <p>Updates the shared AffineTrans with the node's transform,
    * applies it to the figure layout, and sets the animation frame
    * before rendering. Uses sharedEffect when lighting is enabled,
    * defaultEffect otherwise.</p>
    *
    * <p>The animation frame is passed as currentFrame * 65536
    * (fixed-point frame index).</p>
    */
   public final void render() {
      if (figure == null) {
         return;
      }
      // viewTransform must come from a queue call in this pass. The buffer holds the 12 ints that
      // AffineTrans.set reads.
      super.viewTransform.toIntArray(matrixBuffer);
      tmpTransform.set(matrixBuffer);
      // layout is null until queueIfInFrustum or queueUnculled has run for this mesh.
      layout.setAffineTrans(tmpTransform);
      if (actionTable != null) {
         // The frame goes back to 16.16 fixed point, so frame 3 becomes 196608. Only action 0 is
         // used.
         figure.setPosture(actionTable, 0, currentFrame << 16);
      }
      if (super.lit) {
         Engine.graphics3D.renderFigure(figure, 0, 0, layout, sharedEffect);
      } else {
         Engine.graphics3D.renderFigure(figure, 0, 0, layout, defaultEffect);
      }
   }

   /**
    * Advances the animation based on elapsed time.
    *
    * <p>Computes the current frame from the time elapsed since the
    * start time divided by the frame duration. When the frame exceeds
    * the end frame:</p>
    * <ul>
    *   <li>With loop mode 2: goes back to the start frame</li>
    *   <li>Otherwise: stops and clamps to the end frame</li>
    * </ul>
    *
    * @param time the current time
    */
   public final void advance(long time) {
      if (playing) {
         if (startTime == -1L) {
            startTime = time;
         }
         // Elapsed time is divided into whole frames. For example, startFrame 5 with 100 units
         // elapsed gives 5 + 100/33 = 8.
         currentFrame = startFrame + (int) ((time - startTime) / frameDuration);
         // endFrame itself is still shown. Looping or stopping happens only once the frame passes
         // it.
         if (currentFrame > endFrame) {
            if (loopMode == 2) {
               currentFrame = startFrame;
               // The first term is zero after the line above, so the clock restarts at the current
               // time.
               startTime = time - (currentFrame - startFrame) * frameDuration;
            } else {
               playing = false;
               currentFrame = endFrame;
               startTime = -1L;
            }
         }
      }
   }

   /**
    * Sets the playback range for the animation. Out-of-range
    * values default to 0 for start and the animation length
    * for end. The current frame is clamped to the resulting range,
    * and the timer is reset.
    *
    * @param start the start frame of the range
    * @param end   the end frame of the range
    */
   public final void setRange(int start, int end) {
      // Both bounds are inclusive. A bad start falls back to 0 and a bad end to animLength, each
      // checked on its own.
      startFrame = start >= 0 && start <= animLength ? start : 0;
      endFrame = end >= 0 && end <= animLength ? end : animLength;
      // Clamps into the new range. For example, range 10..20 with current frame 25 gives 20.
      currentFrame = currentFrame < startFrame ? startFrame : (currentFrame > endFrame ? endFrame : currentFrame);
      // The next advance reanchors the clock. If playing, the frame jumps to startFrame rather
      // than continuing from the clamped one.
      startTime = -1L;
   }

   /**
    * Sets the animation loop mode and restarts playback.
    *
    * @param loopMode 2 to loop, any other value to stop at the end
    */
   public final void play(byte loopMode) {
      this.loopMode = loopMode;
      startTime = -1L;
      // A mesh with zero frames, or a failed action table, never starts playing.
      playing = animLength > 0;
   }

   /**
    * Stops playback at the current frame.
    */
   public final void stop() {
      // currentFrame is kept for display. A later play() restarts from startFrame, not from this
      // frame.
      playing = false;
   }

   /**
    * Returns whether the animation is currently playing.
    *
    * @return true if playing is active
    */
   public final boolean isPlaying() {
      return playing;
   }

   /**
    * Returns the current animation frame index.
    *
    * @return the current frame
    */
   public final int getCurrentFrame() {
      return currentFrame;
   }

   /**
    * Applies a texture set to the mesh.
    *
    * @param texture the texture set implementation
    */
   public final void setTexture(Texture2 texture) {
      if (figure != null) {
         // The texture must be a TextureSet. Its array is null if loading failed.
         figure.setTexture(((TextureSet) texture).textures);
      }
   }

   /**
    * Releases the mesh data.
    */
   public final void dispose() {
      // Only the figure is released. Later render calls return at once, and the action table
      // stays.
      if (figure != null) {
         figure.dispose();
         figure = null;
      }
   }

   /**
    * Enables or disables dynamic lighting. When enabling, creates
    * the shared light and effect instances if they do not already
    * exist.
    *
    * @param enabled true to enable lighting
    */
   public final void setLighting(boolean enabled) {
      // lit is cleared on disable, but the shared light and effect stay for other meshes.
      super.lit = enabled;
      if (enabled) {
         if (sharedLight == null) {
            // Created once. Later calls never change the light.
            sharedLight = new Light(new Vector3D(2896, 2896, 2896), 4096, 2048);
         }
         if (sharedEffect == null) {
            sharedEffect = new Effect3D(sharedLight, 0, true, null);
         }
      }
   }
}
