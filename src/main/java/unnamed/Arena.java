/*
 * Builds and draws a 3D arena scene. The constructor uses the menu flag, Game.stage and Game.mode
 * to pick which optional prop nodes to create. It then creates the sky, the wall, the props and
 * twelve randomly placed scenery nodes, gives each a layer, and for kind 110 may build color-keyed
 * textures from shared bitmaps. During play, addGroundMark and addEffect add nodes that render
 * queues after the fixed ones, stopping early when cullStage asks. dispose releases the textures
 * and drops every node reference, so render must not run afterwards.
 */
package unnamed;

public final class Arena {
	private RenderNode[] groundMarks;
	private RenderNode[] scenery;
	private RenderNode effect;
	private RenderNode sky;
	private RenderNode wall;
	private RenderNode[] props;
	private int effectCount;
	private int kind;
	private boolean altColors;
	private int groundMarkCount;
	private Texture2 accentTexture;
	private Texture2 arenaTexture;
	private Texture2 skyTexture;
	/**
	 * Early-exit point for drawScene: 16 stops after the clear, 15 after the sky, 14 after the
	 * wall, and 13 - i after prop i. The default 0 draws everything, because no prop index reaches
	 * 13.
	 */
	public int cullStage = 0;

	public Arena(int kind, boolean forMenu) {
		this.kind = kind;
		props = new RenderNode[10];
		cullStage = 0;
		int withProp2 = 0;
		int withProp8 = 0;
		int withProp6 = 0;
		int withProp0 = 0;
		int withProp7 = 0;
		int withProp9 = 0;
		altColors = false;

		if (forMenu) {
			withProp2 = 1;
			withProp6 = 1;
			withProp0 = 1;
			withProp7 = 1;
			withProp8 = 1;
		} else {
			// Stage -1 adds nothing and stage 0 adds only prop 2. Stage 2 adds a smaller set plus
			// altColors, and every stage above 2 turns on all six flags.
			switch (Game.stage) {
				case -1:
					break;
				case 0:
					withProp2 = 1;
					break;
				case 1:
					withProp2 = 1;
					withProp6 = 1;
					withProp7 = 1;
					withProp0 = 1;
					withProp8 = 1;
					break;
				case 2:
					altColors = true;
					withProp0 = 1;
					withProp2 = 1;
					withProp7 = 1;
					break;
				default:
					withProp7 = 1;
					withProp0 = 1;
					withProp2 = 1;
					withProp8 = 1;
					withProp6 = 1;
					withProp9 = 1;
					break;
			}
		}

		// Mode 3 forces props 2 and 6 on top of whatever the stage chose.
		if (Game.mode == 3) {
			withProp2 = 1;
			withProp6 = 1;
		}

		sky = NodeFactory.createNode(kind);
		wall = NodeFactory.createNode(kind + 1);

		if (kind == 110) {
			props[0] = withProp0 != 0 ? NodeFactory.createNode(kind + 9) : null;
			// Slot 1 is never left empty by this branch: with prop 2 it uses node kind + 2,
			// otherwise kind + 3.
			props[1] = withProp2 != 0 ? NodeFactory.createNode(kind + 2) : NodeFactory.createNode(kind + 3);
			props[2] = withProp2 != 0 ? NodeFactory.createNode(kind + 4) : null;
			props[3] = NodeFactory.createNode(kind + 5);
			props[4] = NodeFactory.createNode(kind + 6);
			props[5] = NodeFactory.createNode(kind + 7);
			props[6] = withProp6 != 0 ? NodeFactory.createNode(kind + 8) : null;
			props[7] = withProp7 != 0 ? NodeFactory.createNode(kind + 10) : null;
			props[8] = withProp8 != 0 ? NodeFactory.createNode(kind + 11) : null;
			props[9] = withProp9 != 0 ? NodeFactory.createNode(kind + 12) : null;

			// Full textures load only with altColors. Prop 0 alone, as on the menu, passes true
			// and textures only props[0]. Example: stage 2 sets altColors and prop 0, so the
			// argument is false.
			if (altColors || withProp0 != 0) {
				loadTextures(withProp0 != 0 && !altColors);
			}
		} else if (kind == 100) {
			// When both fighters are 7 or 8 the arena gets two props, otherwise one; the remaining
			// slots are cleared either way.
			if ((Game.playerFighter == 7 || Game.playerFighter == 8) && (Game.opponentFighter == 7 || Game.opponentFighter == 8)) {
				props[0] = NodeFactory.createNode(kind + 3);
				props[1] = NodeFactory.createNode(kind + 4);
				for (int i = 2; i < props.length; i++) {
					props[i] = null;
				}
			} else {
				props[0] = NodeFactory.createNode(kind + 2);
				for (int i = 1; i < props.length; i++) {
					props[i] = null;
				}
			}
		}

		scenery = new RenderNode[12];
		for (int i = 0; i < scenery.length; i++) {
			// Each scenery node is one of ids 200 to 202, scaled uniformly by 1024 plus 0 to 6999,
			// placed within ±1599 on x and z, and turned 0, 1024, 2048 or 3072 about the vertical
			// axis. For example, extraScale 3000 gives scale 4024 on all three axes.
			scenery[i] = NodeFactory.createNode(200 + Game.random.nextInt(3));
			int extraScale = Game.random.nextInt(7000);
			scenery[i].setScale(1024 + extraScale, 1024 + extraScale, 1024 + extraScale);

			int x = Game.random.nextInt(1600);
			int z = Game.random.nextInt(1600);
			if (Game.random.nextInt(2) > 0) { x = -x; }
			if (Game.random.nextInt(2) > 0) { z = -z; }
			int quarterTurns = Game.random.nextInt(4);
			scenery[i].moveTo(x, 0, z);
			scenery[i].setRotation(0, quarterTurns * 1024, 0);
			scenery[i].layer = 1;
		}

		groundMarkCount = 0;
		groundMarks = new RenderNode[30];
		if (sky != null) {
			sky.layer = 0;
		}
		if (wall != null) {
			wall.layer = 1;
		}

		// The sky goes on layer 0 and the wall and scenery on layer 1. Props go on layer 3, except
		// props[8], which is moved to layer 2 after this loop.
		for (int i = 0; i < props.length; i++) {
			if (props[i] != null) {
				props[i].layer = 3;
			}
		}
		if (props[8] != null) {
			props[8].layer = 2;
		}
	}

	/**
	 * With prop0Only true, only the arena texture is built, with its own color key, for props[0].
	 * With false, it also textures props[1], the wall and the sky, and gives props 5 and 6 an
	 * accent texture if either exists. Each filter is released once its bytes have become a
	 * texture.
	 */
	private void loadTextures(boolean prop0Only) {
		if (props[0] != null) {
			ImageFilter filter = new ImageFilter(new StringBuffer().append(Paths.textureDir).append("arenas.bmp").toString());
			filter.setRange(0, 254);

			int[] colorKey = {165, 123, 71, 120, 100, 70, 255};
			if (prop0Only) {
				colorKey = new int[]{165, 123, 71, 150, 120, 70, 255};
			}

			filter.applyColorKey(colorKey);
			arenaTexture = Texture2.create(filter.getBytes());
			if (props[1] != null && !prop0Only) {
				props[1].setTexture(arenaTexture);
			}
			if (props[0] != null) {
				props[0].setTexture(arenaTexture);
			}
			if (!prop0Only) {
				wall.setTexture(arenaTexture);
			}
			filter.release();
			if (!prop0Only) {
				ImageFilter skyFilter = new ImageFilter(new StringBuffer().append(Paths.textureDir).append("skybox_fx.bmp").toString());
				skyFilter.setRange(0, 254);
				skyFilter.applyColorKey(new int[]{74, 133, 203, 170, 170, 170, 255});
				skyTexture = Texture2.create(skyFilter.getBytes());
				sky.setTexture(skyTexture);
				skyFilter.release();
			}
		}
		if ((props[5] != null || props[6] != null) && !prop0Only) {
			ImageFilter filter = new ImageFilter(new StringBuffer().append(Paths.textureDir).append("arenas.bmp").toString());
			filter.setRange(0, 254);
			filter.applyColorKey(new int[]{124, 20, 20, 60, 5, 5, 255});
			accentTexture = Texture2.create(filter.getBytes());
			if (props[5] != null) {
				props[5].setTexture(accentTexture);
			}
			if (props[6] != null) {
				props[6].setTexture(accentTexture);
			}
			filter.release();
		}
	}

	/**
	 * Stores at most 29 marks and ignores later calls. Each mark gets a random heading and x and z
	 * scales of 1024 to 4095, with y fixed at 4096.
	 */
	public final void addGroundMark(int x, int z) {
		if (groundMarkCount < 29) {
			groundMarks[groundMarkCount] = NodeFactory.createNode(17);
			groundMarks[groundMarkCount].moveTo(x, 0, z);
			groundMarks[groundMarkCount].rotate(0, Game.random.nextInt(4096), 0);
			int extraZ = Game.random.nextInt(3072);
			int extraX = Game.random.nextInt(3072);
			groundMarks[groundMarkCount].setScale(1024 + extraX, 4096, 1024 + extraZ);
			groundMarks[groundMarkCount].layer = 1;
			groundMarkCount++;
		}
	}

	/**
	 * Only two effects are ever started. Each call replaces the effect field, so isEffectPlaying
	 * and drawScene see only the latest node.
	 */
	public final void addEffect(int x, int z) {
		if (effectCount < 2) {
			effect = NodeFactory.createNode(18);
			effect.moveTo(x, 0, z);
			effect.layer = 1;
			effect.stop();
			effect.setRange(1, 60);
			effect.play((byte)1);
			effectCount++;
		}
	}

	public final void render() {
		drawScene(true);
	}

	/**
	 * With background true, the clear color comes from kind and the sky is queued. With false, a
	 * fixed color is used and the sky is skipped. Other kinds leave the color as last set.
	 */
	private void drawScene(boolean background) {
		if (!background) {
			Game.graphics.setColor(83, 179, 217);
		} else {
			switch (kind) {
				case 110:
					if (altColors) {
						Game.graphics.setColor(142, 132, 98);
					} else {
						Game.graphics.setColor(201, 166, 110);
					}
					break;
				case 100:
					Game.graphics.setColor(227, 205, 166);
					break;
			}
		}

		Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		if (cullStage == 16) {
			return;
		}
		if (sky != null && background) {
			Game.world.queueIfInFrustum(sky);
		}
		if (cullStage == 15) {
			return;
		}
		if (wall != null) {
			Game.world.queueIfInFrustum(wall);
		}
		if (cullStage == 14) {
			return;
		}
		for (int i = 0; i < props.length; i++) {
			if (props[i] != null) {
				Game.world.queueIfInFrustum(props[i]);
				// Example: cullStage 10 returns right after props[3] is queued. A null slot never
				// triggers the return, so its stage value is passed over.
				if (cullStage == 13 - i) {
					return;
				}
			}
		}
		for (int i = 0; i < scenery.length; i++) {
			if (scenery[i] != null) {
				Game.world.queueIfInFrustum(scenery[i]);
			}
		}
		for (int i = 0; i < groundMarkCount; i++) {
			if (groundMarks[i] != null) {
				Game.world.queueIfInFrustum(groundMarks[i]);
			}
		}
		for (int i = 0; i < effectCount; i++) {
			if (effect != null) {
				effect.update(false);
				Game.world.queueIfInFrustum(effect);
			}
		}
	}

	public final boolean isEffectPlaying() {
		if (effect != null && effect.isPlaying()) {
			return true;
		}

		return false;
	}

	/**
	 * Textures are disposed while the nodes are only dropped; afterwards drawScene would fail on
	 * the null arrays.
	 */
	public final void dispose() {
		if (arenaTexture != null) {
			arenaTexture.dispose();
		}
		if (skyTexture != null) {
			skyTexture.dispose();
		}
		if (accentTexture != null) {
			accentTexture.dispose();
		}
		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				props[i] = null;
			}
			props = null;
		}
		if (scenery != null) {
			for (int i = 0; i < scenery.length; i++) {
				scenery[i] = null;
			}
			scenery = null;
		}
		if (groundMarks != null) {
			for (int i = 0; i < groundMarks.length; i++) {
				groundMarks[i] = null;
			}
			groundMarks = null;
		}
		effect = null;
		wall = null;
		sky = null;
	}
}
