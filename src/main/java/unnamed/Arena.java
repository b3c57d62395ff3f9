package unnamed;

public final class Arena {
	private RenderNode[] projectiles;
	private RenderNode[] scenery;
	private RenderNode effect;
	private RenderNode floor;
	private RenderNode wall;
	private RenderNode[] props;
	private int effectCount;
	private int kind;
	private boolean altLayout;
	private int projectileCount;
	private Texture2 accentTexture;
	private Texture2 arenaTexture;
	private Texture2 skyTexture;
	public int cullStage = 0;

	public Arena(int kind, boolean simple) {
		this.kind = kind;
		props = new RenderNode[10];
		cullStage = 0;
		int optA = 0;
		int optB = 0;
		int optC = 0;
		int optD = 0;
		int optE = 0;
		int optF = 0;
		altLayout = false;

		if (simple) {
			optA = 1;
			optC = 1;
			optD = 1;
			optE = 1;
			optB = 1;
		} else {
			switch (Game.iconIndex) {
				case -1:
					break;
				case 0:
					optA = 1;
					break;
				case 1:
					optA = 1;
					optC = 1;
					optE = 1;
					optD = 1;
					optB = 1;
					break;
				case 2:
					altLayout = true;
					optD = 1;
					optA = 1;
					optE = 1;
					break;
				default:
					optE = 1;
					optD = 1;
					optA = 1;
					optB = 1;
					optC = 1;
					optF = 1;
					break;
			}
		}

		if (Game.mode == 3) {
			optA = 1;
			optC = 1;
		}

		floor = NodeFactory.createNode(kind);
		wall = NodeFactory.createNode(kind + 1);

		if (kind == 110) {
			props[0] = optD != 0 ? NodeFactory.createNode(kind + 9) : null;
			props[1] = optA != 0 ? NodeFactory.createNode(kind + 2) : NodeFactory.createNode(kind + 3);
			props[2] = optA != 0 ? NodeFactory.createNode(kind + 4) : null;
			props[3] = NodeFactory.createNode(kind + 5);
			props[4] = NodeFactory.createNode(kind + 6);
			props[5] = NodeFactory.createNode(kind + 7);
			props[6] = optC != 0 ? NodeFactory.createNode(kind + 8) : null;
			props[7] = optE != 0 ? NodeFactory.createNode(kind + 10) : null;
			props[8] = optB != 0 ? NodeFactory.createNode(kind + 11) : null;
			props[9] = optF != 0 ? NodeFactory.createNode(kind + 12) : null;

			if (altLayout || optD != 0) {
				loadTextures(optD != 0 && !altLayout);
			}
		} else if (kind == 100) {
			if ((Game.playerFighter == 7 || Game.playerFighter == 8) && (Game.stageChoice == 7 || Game.stageChoice == 8)) {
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
			scenery[i] = NodeFactory.createNode(200 + Game.random.nextInt(3));
			int nextInt = Game.random.nextInt(7000);
			scenery[i].setScale(1024 + nextInt, 1024 + nextInt, 1024 + nextInt);

			int nextInt1 = Game.random.nextInt(1600);
			int nextInt2 = Game.random.nextInt(1600);
			if (Game.random.nextInt(2) > 0) { nextInt1 = -nextInt1; }
			if (Game.random.nextInt(2) > 0) { nextInt2 = -nextInt2; }
			int nextInt3 = Game.random.nextInt(4);
			scenery[i].moveTo(nextInt1, 0, nextInt2);
			scenery[i].setRotation(0, nextInt3 * 1024, 0);
			scenery[i].layer = 1;
		}

		projectileCount = 0;
		projectiles = new RenderNode[30];
		if (floor != null) {
			floor.layer = 0;
		}
		if (wall != null) {
			wall.layer = 1;
		}

		for (int i = 0; i < props.length; i++) {
			if (props[i] != null) {
				props[i].layer = 3;
			}
		}
		if (props[8] != null) {
			props[8].layer = 2;
		}
	}

	private void loadTextures(boolean lowRes) {
		Object placeholder = null;
		if (props[0] != null) {
			ImageFilter filter;
			(filter = new ImageFilter(new StringBuffer().append(Paths.textureDir).append("arenas.bmp").toString())).setRange(0, 254);

			Object placeholder1 = null;
			int[] is = {165, 123, 71, 120, 100, 70, 255};
			if (lowRes) {
				is = new int[]{165, 123, 71, 150, 120, 70, 255};
			}

			filter.applyColorKey(is);
			arenaTexture = Texture2.create(filter.getBytes());
			if (props[1] != null && !lowRes) {
				props[1].setTexture(arenaTexture);
			}
			if (props[0] != null) {
				props[0].setTexture(arenaTexture);
			}
			if (!lowRes) {
				wall.setTexture(arenaTexture);
			}
			filter.release();
			if (!lowRes) {
				ImageFilter skyFilter;
				(skyFilter = new ImageFilter(new StringBuffer().append(Paths.textureDir).append("skybox_fx.bmp").toString())).setRange(0, 254);
				skyFilter.applyColorKey(new int[]{74, 133, 203, 170, 170, 170, 255});
				skyTexture = Texture2.create(skyFilter.getBytes());
				floor.setTexture(skyTexture);
				skyFilter.release();
			}
		}
		if ((props[5] != null || props[6] != null) && !lowRes) {
			ImageFilter filter;
			(filter = new ImageFilter(new StringBuffer().append(Paths.textureDir).append("arenas.bmp").toString())).setRange(0, 254);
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

	public final void addProjectile(int x, int z) {
		if (projectileCount < 29) {
			projectiles[projectileCount] = NodeFactory.createNode(17);
			projectiles[projectileCount].moveTo(x, 0, z);
			projectiles[projectileCount].rotate(0, Game.random.nextInt(4096), 0);
			int nextInt = Game.random.nextInt(3072);
			int nextInt1 = Game.random.nextInt(3072);
			projectiles[projectileCount].setScale(1024 + nextInt1, 4096, 1024 + nextInt);
			projectiles[projectileCount].layer = 1;
			projectileCount++;
		}
	}

	public final void addEffect(int x, int z) {
		if (effectCount < 2) {
			effect = NodeFactory.createNode(18);
			effect.moveTo(x, 0, z);
			effect.layer = 1;
			effect.reset();
			effect.setRange(1, 60);
			effect.setLoopMode((byte)1);
			effectCount++;
		}
	}

	public final void render() {
		drawScene(true);
	}

	private void drawScene(boolean background) {
		if (!background) {
			Game.graphics.setColor(83, 179, 217);
		} else {
			switch (kind) {
				case 110:
					if (altLayout) {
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
		if (floor != null && background) {
			Game.world.queueIfInFrustum(floor);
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
		for (int i = 0; i < projectileCount; i++) {
			if (projectiles[i] != null) {
				Game.world.queueIfInFrustum(projectiles[i]);
			}
		}
		for (int i = 0; i < effectCount; i++) {
			if (effect != null) {
				effect.update(false);
				Game.world.queueIfInFrustum(effect);
			}
		}
	}

	public final boolean isEffectDone() {
		if (effect != null && effect.isPlaying()) {
			return true;
		}

		return false;
	}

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
		if (projectiles != null) {
			for (int i = 0; i < projectiles.length; i++) {
				projectiles[i] = null;
			}
			projectiles = null;
		}
		effect = null;
		wall = null;
		floor = null;
	}
}
