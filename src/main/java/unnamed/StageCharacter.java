/*
 * Drives one animated fighter model on a stage. It loads a body node plus optional shadow, part,
 * extra, effect and fx nodes, plays frame ranges looked up in frameRanges by kind and anim, and
 * answers timing queries against the body's current frame. advance, retreat, the sidesteps and
 * teleport only store a target position and rotation; reset or setTransform applies them to the
 * body. A sidestep with close false also sets jumping, so update interpolates the body between
 * jumpStart and jumpTarget. render and renderPart copy the body's current translation and yaw onto
 * the companion nodes before queuing them with Game.world, so they show whatever update or
 * setTransform last applied.
 */
package unnamed;

/**
 * Built from a kind and a shadow node id; kind values of 300 or more pick their own body node from
 * NodeFactory but share the tables of kind minus 300.
 */
public final class StageCharacter {
   /**
    * Indexed [kind][anim] over nine kinds. Each row holds a start frame, an end frame and a key
    * frame that isInStartWindow and isInHitWindow measure from, and most rows add a fourth value.
    * Row 1 is the range set at load and by resetPose, and row 35 is used by poseLyingDown. For
    * kind 0, anim 5 is {97, 106, 100, 3}: frames 97 to 106 with key frame 100.
    */
   public static final int[][][] frameRanges = new int[][][]{
           {
                   {1, 1, 0, 0},
                   {0, 24, 0, 0},
                   {25, 45, 0, 0},
                   {46, 90, 0, 0},
                   {95, 96, 0, 4},
                   {97, 106, 100, 3},
                   {107, 114, 0, 0},
                   {115, 125, 120, 3},
                   {126, 133, 0, 0},
                   {134, 145, 141, 3},
                   {146, 153, 0, 0},
                   {154, 160, 0, 0},
                   {161, 179, 0, 0},
                   {180, 189, 0, 0},
                   {190, 200, 191, 0},
                   {201, 216, 201, 0},
                   {217, 237, 225, 4},
                   {238, 288, 238, 0},
                   {289, 294, 289, 0},
                   {295, 300, 295, 0},
                   {301, 321, 0, 0},
                   {322, 342, 0, 0},
                   {343, 355, 0, 0},
                   {356, 368, 0, 0},
                   {369, 385, 0, 0},
                   {386, 402, 0, 0},
                   {403, 429, 413, 9},
                   {430, 442, 0, 0},
                   {443, 467, 0, 0},
                   {468, 492, 0, 0},
                   {493, 504, 0, 0},
                   {505, 523, 508, 0},
                   {524, 538, 526, 0},
                   {0},
                   {539, 563, 0, 0},
                   {479, 479, 0, 0},
                   {480, 492, 0, 0},
           },
           {
                   {1, 1, 0, 0},
                   {0, 24, 0, 0},
                   {25, 45, 0, 0},
                   {46, 80, 0, 0},
                   {81, 84, 0, 4},
                   {85, 90, 88, 2},
                   {91, 96, 0, 0},
                   {97, 103, 99, 2},
                   {104, 109, 0, 0},
                   {110, 117, 115, 2},
                   {118, 123, 0, 0},
                   {124, 130, 0, 0},
                   {131, 142, 0, 0},
                   {143, 158, 145, 3},
                   {159, 169, 159, 0},
                   {170, 185, 170, 0},
                   {186, 199, 190, 0},
                   {200, 237, 200, 0},
                   {238, 243, 238, 0},
                   {244, 249, 244, 0},
                   {250, 266, 0, 0},
                   {267, 283, 0, 0},
                   {284, 292, 0, 0},
                   {293, 301, 0, 0},
                   {302, 314, 0, 0},
                   {315, 327, 0, 0},
                   {328, 344, 340, 7},
                   {345, 353, 0, 0},
                   {354, 378, 0, 0},
                   {379, 403, 379, 0},
                   {404, 415, 0, 0},
                   {416, 435, 419, 0},
                   {436, 448, 438, 0},
                   {0},
                   {449, 473, 0, 0},
                   {397, 397, 0, 0},
                   {398, 403, 0, 0},
           },
           {
                   {1, 1, 0, 0},
                   {0, 24, 0, 0},
                   {25, 45, 0, 0},
                   {46, 83, 0, 0},
                   {84, 86, 0, 4},
                   {87, 91, 90, 2},
                   {92, 97, 0, 0},
                   {98, 103, 102, 2},
                   {104, 109, 0, 0},
                   {110, 116, 113, 2},
                   {117, 122, 0, 0},
                   {123, 128, 0, 0},
                   {129, 134, 0, 0},
                   {135, 156, 144, 3},
                   {157, 168, 157, 0},
                   {169, 183, 0, 0},
                   {184, 200, 191, 0},
                   {201, 242, 0, 0},
                   {243, 248, 243, 0},
                   {249, 254, 249, 0},
                   {255, 271, 0, 0},
                   {272, 288, 0, 0},
                   {289, 296, 0, 0},
                   {297, 304, 0, 0},
                   {305, 316, 0, 0},
                   {317, 328, 0, 0},
                   {329, 355, 343, 7},
                   {356, 364, 0, 0},
                   {365, 389, 0, 0},
                   {390, 414, 0, 0},
                   {415, 422, 6, 0},
                   {423, 438, 429, 0},
                   {439, 452, 444, 0},
                   {0},
                   {453, 477, 0, 0},
                   {400, 400, 0, 0},
                   {401, 414, 0, 0},
           },
           {
                   {1, 1, 0, 0},
                   {0, 24, 0, 0},
                   {25, 45, 0, 0},
                   {46, 74, 0, 0},
                   {75, 79, 0, 4},
                   {80, 87, 83, 2},
                   {88, 94, 0, 0},
                   {95, 103, 98, 2},
                   {104, 110, 0, 0},
                   {111, 120, 118, 2},
                   {121, 127, 0, 0},
                   {128, 136, 0, 0},
                   {137, 143, 0, 0},
                   {144, 163, 146, 3},
                   {164, 174, 164, 0},
                   {175, 190, 175, 0},
                   {191, 209, 199, 0},
                   {210, 260, 210, 0},
                   {261, 266, 261, 0},
                   {267, 272, 267, 0},
                   {273, 291, 0, 0},
                   {292, 310, 0, 0},
                   {311, 321, 0, 0},
                   {322, 332, 0, 0},
                   {333, 347, 0, 0},
                   {348, 362, 0, 0},
                   {363, 386, 375, 7},
                   {387, 397, 0, 0},
                   {398, 422, 0, 0},
                   {423, 447, 423, 0},
                   {448, 457, 0, 0},
                   {458, 473, 461, 0},
                   {474, 487, 478, 0},
                   {0},
                   {488, 512, 0, 0},
                   {433, 433, 0},
                   {434, 447, 0, 0},
           },
           {
                   {1, 1, 0, 0},
                   {1, 24, 0, 0},
                   {25, 45, 0, 0},
                   {46, 83, 0, 0},
                   {87, 88, 0, 4},
                   {89, 97, 94, 2},
                   {98, 105, 0, 0},
                   {106, 115, 111, 2},
                   {116, 123, 0, 0},
                   {124, 135, 132, 2},
                   {136, 142, 0, 0},
                   {143, 153, 0, 0},
                   {154, 162, 0, 0},
                   {163, 185, 166, 3},
                   {186, 198, 188, 0},
                   {199, 210, 199, 0},
                   {211, 227, 219, 0},
                   {228, 269, 228, 0},
                   {270, 275, 270, 0},
                   {276, 281, 276, 0},
                   {282, 302, 0, 0},
                   {303, 323, 0, 0},
                   {324, 336, 0, 0},
                   {337, 349, 0, 0},
                   {350, 366, 0, 0},
                   {367, 383, 0, 0},
                   {384, 418, 396, 7},
                   {419, 431, 0, 0},
                   {432, 456, 0, 0},
                   {457, 481, 0, 0},
                   {482, 490, 0, 0},
                   {491, 500, 498, 0},
                   {501, 519, 505, 0},
                   {0},
                   {520, 545, 0, 0},
                   {462, 462, 0, 0},
                   {462, 481, 0, 0},
           },
           {
                   {1, 1, 0, 0},
                   {0, 24, 0, 0},
                   {25, 45, 0, 0},
                   {46, 83, 0, 0},
                   {84, 88, 0, 4},
                   {89, 97, 94, 2},
                   {98, 105, 0, 0},
                   {106, 115, 111, 2},
                   {116, 123, 0, 0},
                   {124, 135, 130, 2},
                   {136, 143, 0, 0},
                   {144, 151, 0, 0},
                   {152, 181, 157, 0},
                   {182, 190, 0, 3},
                   {191, 205, 193},
                   {206, 220, 210, 0},
                   {221, 237, 229, 0},
                   {238, 279, 238, 0},
                   {280, 286, 280, 0},
                   {287, 293, 287, 0},
                   {294, 314, 0, 0},
                   {315, 335, 0, 0},
                   {336, 348, 0, 0},
                   {349, 361, 0, 0},
                   {362, 378, 0, 0},
                   {379, 395, 0, 0},
                   {396, 437, 416, 7},
                   {438, 450, 0, 0},
                   {451, 475, 0, 0},
                   {475, 500, 476, 0},
                   {501, 508, 0, 0},
                   {509, 522, 513, 0},
                   {523, 540, 526, 0},
                   {0},
                   {541, 564, 0, 0},
                   {492, 492, 0, 0},
                   {493, 500, 0, 0},
           },
           {
                   {1, 1, 0, 0},
                   {0, 24, 0, 0},
                   {25, 45, 0, 0},
                   {46, 86, 0, 0},
                   {87, 91, 0, 4},
                   {92, 97, 95, 2},
                   {98, 106, 0, 0},
                   {107, 115, 109, 2},
                   {116, 124, 0, 0},
                   {125, 131, 127, 2},
                   {132, 140, 0, 0},
                   {141, 151, 0, 0},
                   {152, 164, 0, 0},
                   {165, 181, 167, 3},
                   {182, 192, 186, 0},
                   {193, 208, 194, 0},
                   {209, 229, 214, 0},
                   {230, 274, 230, 0},
                   {275, 280, 275, 0},
                   {281, 286, 281, 0},
                   {287, 309, 0, 0},
                   {310, 332, 0, 0},
                   {333, 347, 0, 0},
                   {348, 362, 0, 0},
                   {363, 379, 0, 0},
                   {380, 396, 0, 0},
                   {397, 423, 409, 7},
                   {424, 438, 0, 0},
                   {439, 463, 0, 0},
                   {464, 488, 465, 0},
                   {489, 499, 0, 0},
                   {500, 515, 504, 0},
                   {516, 534, 521, 0},
                   {535, 546, 537, 0},
                   {547, 571, 0, 0},
                   {476, 476, 0, 0},
                   {477, 488, 0, 0},
           },
           {
                   {1, 1, 0, 0},
                   {0, 24, 0, 0},
                   {25, 45, 0, 0},
                   {46, 83, 0, 0},
                   {84, 87, 0, 4},
                   {88, 93, 89, 2},
                   {94, 101, 0, 0},
                   {102, 108, 105, 2},
                   {109, 116, 0, 0},
                   {117, 125, 124, 2},
                   {126, 133, 0, 0},
                   {134, 140, 0, 0},
                   {141, 147, 0, 0},
                   {148, 164, 153, 3},
                   {165, 175, 165, 0},
                   {176, 191, 177, 0},
                   {192, 208, 198, 0},
                   {209, 254, 209, 0},
                   {255, 260, 255, 0},
                   {261, 266, 261, 0},
                   {267, 283, 0, 0},
                   {284, 300, 0, 0},
                   {301, 309, 0, 0},
                   {310, 318, 0, 0},
                   {319, 331, 0, 0},
                   {332, 344, 0, 0},
                   {345, 365, 355, 7},
                   {366, 374, 0, 0},
                   {375, 399, 0, 0},
                   {400, 424, 400, 0},
                   {425, 434, 0, 0},
                   {435, 452, 439, 0},
                   {453, 465, 455, 0},
                   {0},
                   {466, 490, 0, 0},
                   {413, 413, 0, 0},
                   {414, 424, 0, 0},
           },
           {
                   {1, 1, 0, 0},
                   {0, 24, 0, 0},
                   {25, 45, 0, 0},
                   {46, 83, 0, 0},
                   {84, 87, 0, 4},
                   {88, 94, 90, 2},
                   {95, 100, 0, 0},
                   {101, 109, 106, 2},
                   {110, 115, 0, 0},
                   {116, 124, 122, 2},
                   {125, 130, 0, 0},
                   {131, 135, 0, 0},
                   {136, 142, 0, 0},
                   {143, 156, 147, 3},
                   {157, 167, 160, 0},
                   {168, 183, 168, 0},
                   {184, 198, 193, 0},
                   {199, 240, 199, 0},
                   {241, 246, 241, 0},
                   {247, 252, 247, 0},
                   {253, 269, 0, 0},
                   {270, 286, 0, 0},
                   {287, 296, 0, 0},
                   {297, 306, 0, 0},
                   {307, 319, 0, 0},
                   {320, 332, 0, 0},
                   {333, 353, 347, 7},
                   {354, 363, 0, 0},
                   {364, 388, 0, 0},
                   {389, 413, 389, 0},
                   {414, 429, 0, 0},
                   {430, 441, 432, 0},
                   {442, 458, 448, 0},
                   {0},
                   {459, 483, 0, 0},
                   {401, 401, 0, 0},
                   {402, 413, 0, 0}
           }
   };
   // per fighter: height offset of the fx effect
   private static final int[] yOffsets = new int[]{
           0, -40, 0, -40, -40, 0, 0, -40, -50
   };
   /**
    * Per kind, two distances for getDeathSpotX and getDeathSpotZ: column 0 is scaled by the body's
    * m02 or m22 entry and column 1 by m00 or m20, each product shifted right 12.
    */
   private static final int[][] deathSpotOffsets = new int[][]{
           {9, -138},
           {187, -15},
           {143, -1},
           {187, -15},
           {187, -15},
           {160, 170},
           {-275, -9},
           {187, -15},
           {223, 3}
   };
   /**
    * Row index into frameRanges, yOffsets and deathSpotOffsets; loadModels subtracts 300 from
    * values of 300 or more after the body node is created, and the tables have nine entries, so it
    * must end up between 0 and 8.
    */
   private int kind;
   /**
    * Node id passed to NodeFactory for the shadow; a null result leaves the character without a
    * shadow, and every use of shadow checks for that.
    */
   private int shadowKind;

   /**
    * Main model on layer 3; its current frame drives every timing query, and its translation and
    * yaw are copied to the other nodes.
    */
   private RenderNode body;
   /**
    * Layer 2; follows the body's ranges and yaw and is queued without the frustum test.
    */
   private RenderNode shadow;
   /**
    * Node 19, frames 1 to 12; playAnim restarts it with a new scale for anims 17, 18, 19 and 29,
    * and render draws it only during those anims.
    */
   private RenderNode effect;
   /**
    * Node 16, frames 0 to 5; restarted on the first update after anim 14 starts, and drawn during
    * anim 14 raised by yOffsets.
    */
   private RenderNode fx;
   /**
    * Created only for kind 1 (nodes 14 and 15, frames 1 to 17); replayed and drawn only for anim
    * 26.
    */
   private RenderNode[] extras;
   /**
    * Nodes 40+kind and 50+kind, either of which may be null; they follow the body's range, shifted
    * by one frame except for kinds 2, 4 and 5.
    */
   private RenderNode[] parts;
   /**
    * Drawn by render at the body's pose whenever it is non-null.
    */
   private RenderNode overlay;
   /**
    * Set by playAnim and cleared by update once the body stops playing.
    */
   public boolean active;

   /**
    * Set when anim 14 starts; update consumes it to restart fx on its next call.
    */
   private boolean fxPending;

   /**
    * Current row of frameRanges. The timing queries and renderPart read it, so setting it any way
    * other than through playAnim leaves the node ranges out of step.
    */
   public int anim;
   /**
    * Stored target position: advance, retreat, the sidesteps and teleport write it with y at 0,
    * and reset or setTransform applies it to the body.
    */
   public Vector3D2 position;
   /**
    * Stored rotation that reset applies; the sidesteps set it 1024 away from the body's current
    * yaw.
    */
   private Vector3D2 rotation;

   /**
    * End point of a sidestep with close false: one grid-snapped step from the body toward the
    * target.
    */
   private Vector3D2 jumpTarget;
   /**
    * Body position, grid-snapped, at the moment a sidestep with close false began.
    */
   private Vector3D2 jumpStart;
   /**
    * While true, update moves the body from jumpStart toward jumpTarget; within this class only
    * reset and teleport clear it.
    */
   public boolean jumping;

   /**
    * Loads the models first, then allocates the four vectors, so position, rotation and the jump
    * points are non-null until release.
    */
   public StageCharacter(int kind, int shadowKind) {
      this.kind = kind;
      this.shadowKind = shadowKind;
      this.loadModels();
      this.position = new Vector3D2();
      this.rotation = new Vector3D2();
      this.jumpTarget = new Vector3D2();
      this.jumpStart = new Vector3D2();
   }

   /**
    * Creates every node and gives it a starting range from row 1 of the kind's table. All of it
    * runs in one try block, so an exception at any step is printed and every node not yet assigned
    * stays null. shadow and parts are null-checked here; body, extras, effect and fx are used
    * right after creation, so a null from the factory for any of them throws into the catch.
    */
   private void loadModels() {
      try {
         // The raw kind, including any 300 offset, picks the body node.
         this.body = NodeFactory.createNode(this.kind);
         // For example, 305 creates node 305 but reads frameRanges[5] and the other tables at
         // index 5.
         if (this.kind >= 300) {
            this.kind -= 300;
         }

         this.body.stop();
         // Row 1 of kind 0 is {0, 24}, so a kind 0 body starts on frames 0 to 24.
         this.body.setRange(frameRanges[this.kind][1][0], frameRanges[this.kind][1][1]);
         this.body.layer = 3;
         this.body.setLighting(true);
         int i;
         if (this.kind == 1) {
            this.extras = new RenderNode[2];
            this.extras[0] = NodeFactory.createNode(14);
            this.extras[1] = NodeFactory.createNode(15);

            for(i = 0; i < this.extras.length; ++i) {
               this.extras[i].stop();
               this.extras[i].setRange(1, 17);
               this.extras[i].layer = 4;
            }
         }

         // The shadow starts on the same row-1 frames as the body.
         this.shadow = NodeFactory.createNode(this.shadowKind);
         if (this.shadow != null) {
            this.shadow.stop();
            this.shadow.setRange(frameRanges[this.kind][1][0], frameRanges[this.kind][1][1]);
            this.shadow.layer = 2;
         }

         this.parts = new RenderNode[2];
         // A null from the factory for either part is skipped in every later loop over parts.
         this.parts[0] = NodeFactory.createNode(40 + this.kind);
         this.parts[1] = NodeFactory.createNode(50 + this.kind);

         for(i = 0; i < this.parts.length; ++i) {
            if (this.parts[i] != null) {
               this.parts[i].stop();
               // Kinds 2, 4 and 5 use the body's frames with the start clamped at 0; other kinds
               // shift both ends up by one, so kind 0 row 1 {0, 24} becomes 1 to 25.
               if (this.kind == 5 || this.kind == 2 || this.kind == 4) {
                  this.parts[i].setRange(MathUtil.max(frameRanges[this.kind][1][0], 0), frameRanges[this.kind][1][1]);
               } else {
                  this.parts[i].setRange(frameRanges[this.kind][1][0] + 1, frameRanges[this.kind][1][1] + 1);
               }

               this.parts[i].layer = 4;
            }
         }

         // effect and fx get fixed ranges that do not depend on kind.
         this.effect = NodeFactory.createNode(19);
         this.effect.stop();
         this.effect.setRange(1, 12);
         this.effect.layer = 4;
         this.fx = NodeFactory.createNode(16);
         this.fx.stop();
         this.fx.setRange(0, 5);
         this.fx.layer = 4;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Switches to a row of frameRanges and restarts the body, shadow and parts on it, then handles
    * the per-anim companions: extras on anim 26, a rescaled effect on 17, 18, 19 or 29, and a
    * deferred fx restart on 14. anim must index a row with at least start and end values for the
    * current kind.
    */
   public final void playAnim(int anim) {
      this.anim = anim;
      this.active = true;
      this.body.setRange(0, 1);
      this.body.setRange(frameRanges[this.kind][this.anim][0], frameRanges[this.kind][this.anim][1]);
      this.body.play((byte) 1);
      if (this.shadow != null) {
         this.shadow.setRange(frameRanges[this.kind][this.anim][0], frameRanges[this.kind][this.anim][1]);
         this.shadow.play((byte) 1);
      }

      if (this.parts != null) {
         for(int i = 0; i < this.parts.length; ++i) {
            if (this.parts[i] != null) {
               // Same per-kind frame shift as in loadModels, but without the clamp at 0; kind 0
               // anim 5 {97, 106} gives parts 98 to 107.
               if (this.kind == 5 || this.kind == 2 || this.kind == 4) {
                  this.parts[i].setRange(frameRanges[this.kind][this.anim][0], frameRanges[this.kind][this.anim][1]);
               } else {
                  this.parts[i].setRange(frameRanges[this.kind][this.anim][0] + 1, frameRanges[this.kind][this.anim][1] + 1);
               }

               this.parts[i].play((byte) 1);
            }
         }
      }

      // Only kind 1 has extras, so this branch runs only for kind 1 starting anim 26; both are
      // stopped before play.
      if (this.extras != null && this.extras[0] != null && this.extras[1] != null && anim == 26) {
         this.extras[0].stop();
         this.extras[1].stop();
         this.extras[0].play((byte) 1);
         this.extras[1].play((byte) 1);
      }

      if (this.effect != null && (this.anim == 18 || this.anim == 19 || this.anim == 29 || this.anim == 17)) {
         this.effect.stop();
         // Anim 29 uses fixed amounts, giving setScale(4608, 3584, 3584); other anims draw x
         // between 2048 and 4095 and y and z between 3072 and 4095, with y and z always equal.
         int scaleYZ = this.anim == 29 ? 512 : Game.random.nextInt(1024);
         int scaleX = this.anim == 29 ? 2560 : Game.random.nextInt(2048);
         this.effect.setScale(2048 + scaleX, 3072 + scaleYZ, 3072 + scaleYZ);
         this.effect.play((byte) 1);
      }

      // fx is not restarted here; update does it on its next call through fxPending.
      if (this.anim == 14) {
         this.fxPending = true;
      }

   }

   /**
    * Holds row 35 with play argument 2; for kind 0 that row is the single frame 479. Parts and
    * extras keep their previous ranges, and anim is unchanged.
    */
   public final void poseLyingDown() {
      this.body.setRange(frameRanges[this.kind][35][0], frameRanges[this.kind][35][1]);
      this.body.play((byte) 2);
      if (this.shadow != null) {
         this.shadow.setRange(frameRanges[this.kind][35][0], frameRanges[this.kind][35][1]);
         this.shadow.play((byte) 2);
      }

   }

   /**
    * Sets both ends to row 1's start, so body and shadow sit on one frame, frame 0 for kind 0;
    * anim and active are unchanged.
    */
   public final void resetPose() {
      this.body.setRange(frameRanges[this.kind][1][0], frameRanges[this.kind][1][0]);
      this.body.play((byte) 2);
      if (this.shadow != null) {
         this.shadow.setRange(frameRanges[this.kind][1][0], frameRanges[this.kind][1][0]);
         this.shadow.play((byte) 2);
      }

   }

   /**
    * Only stores the target; the body moves when reset runs.
    */
   public final void setPosition(int x, int y, int z) {
      this.position.set(x, y, z);
   }

   public final void setRotation(int x, int y, int z) {
      this.rotation.set(x, y, z);
   }

   /**
    * Returns the body's own worldTransform field, not a snapshot.
    */
   public final Transform getWorldTransform() {
      return this.body.worldTransform;
   }

   /**
    * True in the five frames starting at the row's key frame: frames 100 to 104 for kind 0 anim 5.
    * Rows with key frame 0 give frames 0 to 4.
    */
   public final boolean isInStartWindow() {
      return this.body.getCurrentFrame() >= frameRanges[this.kind][this.anim][2] && this.body.getCurrentFrame() <= frameRanges[this.kind][this.anim][2] + 4;
   }

   /**
    * The same window opened three frames earlier: frames 97 to 104 for kind 0 anim 5.
    */
   public final boolean isInHitWindow() {
      return this.body.getCurrentFrame() >= frameRanges[this.kind][this.anim][2] - 3 && this.body.getCurrentFrame() <= frameRanges[this.kind][this.anim][2] + 4;
   }

   /**
    * Only anims 5, 7, 30 and 31, plus anim 9 for kind 6, qualify; the window then opens margin
    * frames before the row's end. For kind 0 anim 5, end 106 and margin 2 give frame 104 onward.
    */
   public final boolean isInComboWindow(int margin) {
      return (this.anim == 5 || this.anim == 7 || (this.anim == 9 && this.kind == 6) || this.anim == 30 || this.anim == 31)
              && this.body.getCurrentFrame() >= frameRanges[this.kind][this.anim][1] - margin;
   }

   /**
    * Anim 29 widens the margin by 3, so kind 0 anim 29 {468, 492} with margin 0 is true from frame
    * 489.
    */
   public final boolean hasReachedEnd(int margin) {
      if (this.anim == 29) {
         margin += 3;
      }
      return this.body.getCurrentFrame() >= frameRanges[this.kind][this.anim][1] - margin;
   }

   /**
    * Frames elapsed since the row's start; negative if the body is before it.
    */
   public final int getFrameProgress() {
      return this.body.getCurrentFrame() - frameRanges[this.kind][this.anim][0];
   }

   /**
    * Fires a pending fx restart, moves the body along a sidestep with close false, reapplies the
    * body's transform, and clears active when playback has stopped. Does nothing once release has
    * cleared body.
    */
   public final void update() {
      if (this.body != null) {
         if (this.fxPending) {
            this.fxPending = false;
            if (this.fx != null) {
               this.fx.stop();
               this.fx.play((byte) 1);
            }
         }

         if (this.jumping) {
            // Fraction of the current row played. Kind 0 anim 3 {46, 90} at frame 68 gives 22 / 44
            // = 0.5, placing the body halfway from jumpStart to jumpTarget. The cast on the
            // numerator makes this a float division.
            float progress = (float)(this.body.getCurrentFrame() - frameRanges[this.kind][this.anim][0]) / (frameRanges[this.kind][this.anim][1] - frameRanges[this.kind][this.anim][0]);
            Vector3D2 delta = this.jumpTarget.difference(this.jumpStart, new Vector3D2());
            // Past 0.8 the body is placed exactly on jumpTarget; for the row above that is frame
            // 82 onward. Interpolation uses only x and z and puts y at 0.
            if (progress > 0.8F) {
               this.body.setPosition(this.jumpTarget);
            } else {
               this.body.moveTo(this.jumpStart.x + (int)(delta.x * progress), 0, this.jumpStart.z + (int)(delta.z * progress));
            }

            // translate(0, 0, 0) followed by update(false) is the sequence this class runs on a
            // node after every pose change, before it is drawn.
            this.body.translate(0, 0, 0);
         } else {
            this.body.translate(0, 0, 0);
         }

         this.body.update(false);
         // Once playback ends, active drops to false until playAnim sets it again.
         if (!this.body.isPlaying()) {
            this.active = false;
         }

      }
   }

   /**
    * Reapplies the body's current position and rotation without touching animation state.
    */
   public final void applyTransform() {
      this.body.translate(0, 0, 0);
      this.body.update(false);
   }

   /**
    * Copies the body's translation and yaw onto each companion node, with pitch and roll at 0,
    * refreshes it and queues it with Game.world. The body and the other companions go through
    * queueIfInFrustum; the shadow uses queueUnculled. Extras, effect and fx are queued only during
    * their anims and only while still playing.
    */
   public final void render() {
      if (this.shadow != null) {
         // The shadow is refreshed before the body is queued.
         this.shadow.setPosition(this.body.getTranslationCopy());
         this.shadow.setRotation(0, this.body.getAngleY(), 0);
         this.shadow.translate(0, 0, 0);
         this.shadow.update(false);
      }

      Game.world.queueIfInFrustum(this.body);
      if (this.shadow != null) {
         Game.world.queueUnculled(this.shadow);
      }

      // extras is non-null only for kind 1.
      if (this.extras != null && this.anim == 26) {
         for(int i = 0; i < this.extras.length; ++i) {
            this.extras[i].setPosition(this.body.getTranslationCopy());
            this.extras[i].setRotation(0, this.body.getAngleY(), 0);
            this.extras[i].translate(0, 0, 0);
            this.extras[i].update(false);
            if (this.extras[i].isPlaying()) {
               Game.world.queueIfInFrustum(this.extras[i]);
            }
         }
      }

      if (this.overlay != null) {
         this.overlay.setPosition(this.body.getTranslationCopy());
         this.overlay.setRotation(0, this.body.getAngleY(), 0);
         this.overlay.translate(0, 0, 0);
         this.overlay.update(false);
         Game.world.queueIfInFrustum(this.overlay);
      }

      if (this.effect != null && (this.anim == 18 || this.anim == 19 || this.anim == 29 || this.anim == 17)) {
         this.effect.setPosition(this.body.getTranslationCopy());
         this.effect.setRotation(0, this.body.getAngleY(), 0);
         this.effect.translate(0, 0, 0);
         this.effect.update(false);
         if (this.effect.isPlaying()) {
            Game.world.queueIfInFrustum(this.effect);
         }
      }

      // Position is set first and raised by yOffsets[kind] before the rotation is applied; for
      // kind 1 that is -40 on y.
      if (this.fx != null && this.anim == 14) {
         this.fx.setPosition(this.body.getTranslationCopy());
         this.fx.translate(0, yOffsets[this.kind], 0);
         this.fx.setRotation(0, this.body.getAngleY(), 0);
         this.fx.translate(0, 0, 0);
         this.fx.update(false);
         if (this.fx.isPlaying()) {
            Game.world.queueIfInFrustum(this.fx);
         }
      }

   }

   /**
    * Poses every non-null part at the body's pose but queues only parts[index]. Nothing happens
    * during anim 1 or when parts[index] is null, and index must be 0 or 1.
    */
   public final void renderPart(int index) {
      if (this.anim != 1) {
         boolean visible = true;
         if (this.parts[index] != null) {
            // Kind 5 shows a part only in anims 5, 7, 9, 12, 16, 26, 30, 31 and 32, and then only
            // after the first third of the row and before its last three frames. Kind 5 anim 5 is
            // {89, 97}: a third is 8 / 3 = 2, so frames up to 91 are hidden, frames 94 onward are
            // hidden, and 92 and 93 show.
            if (this.kind == 5) {
               switch(this.anim) {
               case 5:
               case 7:
               case 9:
               case 12:
               case 16:
               case 26:
               case 30:
               case 31:
               case 32:
                  if (this.isEarlyInAnim() || frameRanges[this.kind][this.anim][1] - this.body.getCurrentFrame() <= 3) {
                     visible = false;
                     break;
                  }

                  // While the part is visible, its range restarts one frame ahead of the body on
                  // each call and runs to the row's end.
                  this.parts[index].setRange(this.body.getCurrentFrame() + 1, frameRanges[this.kind][this.anim][1]);
                  break;
               default:
                  visible = false;
               }
            }

            // All parts are posed, not only the one being queued.
            for(int i = 0; i < this.parts.length; ++i) {
               if (this.parts[i] == null) {
                  continue;
               }
               this.parts[i].setPosition(this.body.getTranslationCopy());
               this.parts[i].setRotation(0, this.body.getAngleY(), 0);
               this.parts[i].translate(0, 0, 0);
               this.parts[i].update(false);
            }

            if (visible) {
               Game.world.queueIfInFrustum(this.parts[index]);
            }

         }
      }
   }

   /**
    * Moves and rotates the body at once and stores the same values, so a later reset returns to
    * this pose.
    */
   public final void setTransform(int ox, int oy, int oz, int rx, int ry, int rz) {
      this.body.moveTo(ox, oy, oz);
      this.body.setRotation(rx, ry, rz);
      this.body.translate(0, 0, 0);
      this.body.update(false);
      this.position.set(ox, oy, oz);
      this.rotation.set(rx, ry, rz);
   }

   /**
    * The rotation goes to the body only and is not written to rotation, so a later reset replaces
    * it with the stored rotation.
    */
   public final void rotateModel(int pitch, int yaw, int roll) {
      this.body.rotate(pitch, yaw, roll);
      this.body.translate(0, 0, 0);
      this.body.update(false);
   }

   /**
    * Direction from the body to (tx, tz) on the XZ plane, with y zeroed before normalizing; the
    * movement methods scale its components by 400 and shift right 12.
    */
   private Vector3D2 directionTo(int tx, int tz) {
      Vector3D2 target = new Vector3D2(tx, 0, tz);
      Vector3D2 current = new Vector3D2(this.body.getX(), 0, this.body.getZ());
      Vector3D2 direction = target.difference(current, new Vector3D2());
      direction.normalize();
      return direction;
   }

   /**
    * Applies the stored position and rotation to the body and cancels any sidestep interpolation
    * in update.
    */
   public final void reset() {
      this.jumping = false;
      this.body.moveTo(this.position.x, this.position.y, this.position.z);
      this.body.setRotation(this.rotation.x, this.rotation.y, this.rotation.z);
      this.body.translate(0, 0, 0);
      this.body.update(false);
      this.jumping = false;
   }

   /**
    * Stores a target one step toward (tx, tz) and keeps the body's current rotation; the body
    * stays put until reset. With dir.x = 4096 the step is 4096 * 400 >> 12 = 400, and snapToGrid
    * then rounds the result, so from x = 0 the target is 400.
    */
   public final void advance(int tx, int tz) {
      Vector3D2 dir = this.directionTo(tx, tz);
      this.position.set(this.body.getX() + (dir.x * 400 >> 12), 0, this.body.getZ() + (dir.z * 400 >> 12));
      this.position = snapToGrid(this.position);
      this.rotation.copyFrom(this.body.getRotation());
   }

   /**
    * Checks whether the target lies one or two steps along the body's Z axis as seen after a 1024
    * yaw turn; that turn is applied to read the axis and then turned back by -1024. Each probe is
    * snapped and matches when both x and z are within 150 of the target. From (0, 0) with forward
    * (4096, 0, 0), probes land at x = 400 and 800, so target (800, 0) returns true on the second
    * probe.
    */
   public final boolean isFacing(int targetX, int targetZ) {
      this.body.rotate(0, 1024, 0);
      this.body.translate(0, 0, 0);
      this.body.update(false);
      Vector3D2 forward = this.body.getZAxis();
      this.body.rotate(0, -1024, 0);
      this.body.translate(0, 0, 0);
      this.body.update(false);
      Vector3D2 probe = new Vector3D2();

      for(int i = 1; i < 3; ++i) {
         int stepX = forward.x * 400 >> 12;
         int stepZ = forward.z * 400 >> 12;
         probe.set(this.body.getX() + i * stepX, 0, this.body.getZ() + i * stepZ);
         probe = snapToGrid(probe);
         if (Math.abs(probe.x - targetX) < 150 && Math.abs(probe.z - targetZ) < 150) {
            return true;
         }
      }

      return false;
   }

   /**
    * Stores a target one step away from (tx, tz), grid-snapped, with yaw heading; like advance, it
    * does not move the body.
    */
   public final void retreat(int tx, int tz, int heading) {
      Vector3D2 dir = this.directionTo(tx, tz);
      this.position.set(this.body.getX() + (-dir.x * 400 >> 12), 0, this.body.getZ() + (-dir.z * 400 >> 12));
      this.position = snapToGrid(this.position);
      this.rotation.set(0, heading, 0);
   }

   // rounds x to a multiple of 200 and z to a multiple of 400
   private static Vector3D2 snapToGrid(Vector3D2 vec) {
      // Java's % keeps the sign of x, so negatives round like positives: 350 gives remainder 150
      // and becomes 400, -350 gives -150 and becomes -400, and exactly 100 or -100 rounds to 0.
      int remX = vec.x % 200;
      if (Math.abs(remX) > 100) {
         if (remX > 0) {
            vec.x += 200 - remX;
         } else {
            vec.x += -200 - remX;
         }
      } else {
         vec.x -= remX;
      }

      // Same rule with step 400: z = -250 is more than 200 from zero and becomes -400, while z =
      // 200 becomes 0.
      int remZ = vec.z % 400;
      if (Math.abs(remZ) > 200) {
         if (remZ > 0) {
            vec.z += 400 - remZ;
         } else {
            vec.z += -400 - remZ;
         }
      } else {
         vec.z -= remZ;
      }

      // The vector is changed in place and also returned, which lets callers reassign the field in
      // one line.
      return vec;
   }

   /**
    * The cross product of the target direction with the body's Y axis gives a sideways vector, and
    * the target becomes one step along dir minus that vector. When close is false, a further step
    * along dir is added and jumping is set, with jumpStart at the body's snapped position and
    * jumpTarget one step along dir, for update to interpolate. In both cases the stored yaw is the
    * body's current yaw minus 1024.
    */
   public final void sidestepLeft(int tx, int tz, boolean close) {
      Vector3D2 dir = this.directionTo(tx, tz);
      Vector3D2 yAxis = new Vector3D2();
      this.body.getYAxisInto(yAxis);
      Vector3D2 offsetDir = dir.cross(yAxis, new Vector3D2());
      if (close) {
         this.position.set(this.body.getX() + ((dir.x - offsetDir.x) * 400 >> 12), 0, this.body.getZ() + ((dir.z - offsetDir.z) * 400 >> 12));
         this.position = snapToGrid(this.position);
      } else {
         this.position.set(this.body.getX() + ((dir.x - offsetDir.x) * 400 >> 12), 0, this.body.getZ() + ((dir.z - offsetDir.z) * 400 >> 12));
         this.position.set(this.position.x + (dir.x * 400 >> 12), 0, this.position.z + (dir.z * 400 >> 12));
         this.position = snapToGrid(this.position);
         this.jumpTarget.set(this.body.getX() + (dir.x * 400 >> 12), 0, this.body.getZ() + (dir.z * 400 >> 12));
         this.jumpTarget = snapToGrid(this.jumpTarget);
         this.jumpStart.copyFrom(this.body.getTranslationCopy());
         this.jumpStart = snapToGrid(this.jumpStart);
         this.jumping = true;
      }

      this.rotation.set(0, this.body.getAngleY() - 1024, 0);
   }

   /**
    * Mirror of sidestepLeft: adds the sideways vector instead of subtracting it, and stores yaw
    * plus 1024.
    */
   public final void sidestepRight(int tx, int tz, boolean close) {
      Vector3D2 dir = this.directionTo(tx, tz);
      Vector3D2 yAxis = new Vector3D2();
      this.body.getYAxisInto(yAxis);
      Vector3D2 offsetDir = dir.cross(yAxis, new Vector3D2());
      if (close) {
         this.position.set(this.body.getX() + ((dir.x + offsetDir.x) * 400 >> 12), 0, this.body.getZ() + ((dir.z + offsetDir.z) * 400 >> 12));
         this.position = snapToGrid(this.position);
      } else {
         this.position.set(this.body.getX() + ((dir.x + offsetDir.x) * 400 >> 12), 0, this.body.getZ() + ((dir.z + offsetDir.z) * 400 >> 12));
         this.position.set(this.position.x + (dir.x * 400 >> 12), 0, this.position.z + (dir.z * 400 >> 12));
         this.position = snapToGrid(this.position);
         this.jumpTarget.set(this.body.getX() + (dir.x * 400 >> 12), 0, this.body.getZ() + (dir.z * 400 >> 12));
         this.jumpTarget = snapToGrid(this.jumpTarget);
         this.jumpStart.copyFrom(this.body.getTranslationCopy());
         this.jumpStart = snapToGrid(this.jumpStart);
         this.jumping = true;
      }

      this.rotation.set(0, this.body.getAngleY() + 1024, 0);
   }

   public final int getX() {
      return this.body.getX();
   }

   public final int getY() {
      return this.body.getY();
   }

   public final int getZ() {
      return this.body.getZ();
   }

   /**
    * Y angle of the body, in the same units that the sidesteps offset by 1024.
    */
   public final int getHeading() {
      return this.body.getAngleY();
   }

   /**
    * Offsets the body's x by the kind's two distances turned through the body matrix in 12-bit
    * fixed point. For kind 0 {9, -138}, if m02 is 0 and m00 is 4096, the result is x - 138.
    */
   public final int getDeathSpotX() {
      return this.getX() + (this.body.getM02() * deathSpotOffsets[this.kind][0] >> 12)
              + (this.body.getM00() * deathSpotOffsets[this.kind][1] >> 12);
   }

   /**
    * Z counterpart of getDeathSpotX, using m22 and m20 with the same two distances.
    */
   public final int getDeathSpotZ() {
      return this.getZ() + (this.body.getM22() * deathSpotOffsets[this.kind][0] >> 12)
              + (this.body.getM20() * deathSpotOffsets[this.kind][1] >> 12);
   }

   /**
    * The parameter order is x, angle, z. Stores position, yaw and both jump points at the same
    * spot and stops any sidestep; the body moves only when reset runs.
    */
   public final void teleport(int x, int angle, int z) {
      this.jumping = false;
      this.jumpTarget.set(x, 0, z);
      this.position.set(x, 0, z);
      this.rotation.set(0, angle, 0);
      this.jumpTarget.set(x, 0, z);
      this.jumpStart.set(x, 0, z);
   }

   /**
    * Drops every node and vector. Afterwards update returns without doing anything, but most other
    * methods read body or the vectors directly and would throw NullPointerException.
    */
   public final void release() {
      int i;
      if (this.extras != null) {
         for(i = 0; i < this.extras.length; ++i) {
            this.extras[i] = null;
         }

         this.extras = null;
      }

      if (this.parts != null) {
         for(i = 0; i < this.parts.length; ++i) {
            this.parts[i] = null;
         }

         this.parts = null;
      }

      this.overlay = null;
      this.body = null;
      this.shadow = null;
      this.fx = null;
      this.effect = null;
      this.position = null;
      this.rotation = null;
      this.jumpTarget = null;
      this.jumpStart = null;
   }

   /**
    * Exact match on the row's end frame; for anims other than 29, hasReachedEnd(0) is the
    * inclusive form.
    */
   public final boolean isAtEndFrame() {
      return this.body.getCurrentFrame() == frameRanges[this.kind][this.anim][1];
   }

   /**
    * Uses integer division: kind 0 anim 5 {97, 106} gives 9 / 3 = 3, so this is true up to frame
    * 100 and also before the start.
    */
   public final boolean isEarlyInAnim() {
      return this.body.getCurrentFrame() - frameRanges[this.kind][this.anim][0] <= (frameRanges[this.kind][this.anim][1] - frameRanges[this.kind][this.anim][0]) / 3;
   }

   /**
    * Half the row by integer division: 9 / 2 = 4 for kind 0 anim 5, so this is true from frame
    * 101.
    */
   public final boolean isLateInAnim() {
      return this.body.getCurrentFrame() - frameRanges[this.kind][this.anim][0] >= (frameRanges[this.kind][this.anim][1] - frameRanges[this.kind][this.anim][0]) / 2;
   }
}
