/*
 * Runs one match screen of a 3D fighting game, from loading through fighting, round results,
 * judgement, level summaries and training lessons. init is called again and again and builds
 * resources one step per call while phase counts down from 10; paint and renderScene draw nothing
 * until phase is 0, and unload sets it back to 10. Each frame, tick advances an integer state
 * machine, onKeyPressed and onKeyReleased turn keypad bits into Agent actions, and paint and
 * renderScene draw for the same state. Player and opponent share two-slot input arrays, slot 0 for
 * the player and slot 1 for the opponent, and a set of camera timelines chosen by pathIndex. In
 * network mode 3 the server side runs both fighters and sends state packets, while the client
 * sends its key presses, releases and special-move phase.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Extends BaseScreen, whose elapsed, delta and keyBits fields supply the scene clock, the frame
 * time in ms and the held-key bits used throughout.
 */
public final class RaceScene extends BaseScreen {
	// phase of the loading process

	private int phase = 10;

	/**
	 * Static, so it outlives a single match. Key bit 0x80 toggles it only when Game.aiCheat is
	 * set, and while it is true ai.update is skipped in the fighting and round-end states.
	 */
	private static boolean aiPaused = false;
	/**
	 * Key bit 0x200 toggles it when Game.debug is set; paint then prints 1000 / delta as a frame
	 * rate.
	 */
	private static boolean showFps = false;
	private static boolean showDebugStats = false;

	// network match buffers

	private ByteArrayOutputStream sendBuffer = null;
	/**
	 * Created in init only for mode 3. Each packet is written here, flushed and sent as
	 * sendBuffer.toByteArray(), then sendBuffer.reset() empties the buffer so the next packet does
	 * not resend old bytes.
	 */
	private DataOutputStream sendWriter = null;
	/**
	 * Rebuilt around each received packet in tick and closed once that packet is parsed.
	 */
	private ByteArrayInputStream receiveBuffer = null;
	private DataInputStream receiveReader = null;
	/**
	 * Values from the last state packet the server sent; syncNetworkState sends a new packet
	 * whenever a fighter's state or fame differs from these.
	 */
	private int lastPlayerState;
	private int lastOpponentState;
	private int lastPlayerFame;
	private int lastOpponentFame;
	/**
	 * Set on the server when its own player triggers a camera cue. The next state packet then
	 * carries the player's phase instead of -1, and the flag is cleared.
	 */
	private boolean cameraCued;
	/**
	 * Written into every state packet and incremented after it; the receiving side reads it and
	 * discards it.
	 */
	private long syncCounter = 0L;
	private boolean hitStop;
	private int writeCount = 0;

	/**
	 * Set once the match reaches a final outcome; unload then clears the saved resume slot for the
	 * current mode.
	 */
	public boolean roundOver = false;

	// menu system fields

	private static int exitItemIndex = 4;
	/**
	 * Positions of the training-only pause rows, or -1 when absent. They are static like
	 * exitItemIndex and are recomputed by init on each load. Example: in mode 4 with roundIndex
	 * below 8 the menu has 8 rows, with restart at 4, next at 5, lessons at 6 and exit at 7; from
	 * lesson 8 on, next is -1, lessons is 5 and exit is 6, in 7 rows.
	 */
	private static int nextLessonItemIndex = -1;
	private static int restartLessonItemIndex = -1;
	private static int lessonsItemIndex = -1;

	/**
	 * Pause menu tree. Node 0 is the main list and node 1, in training only, is the lesson list;
	 * getKind reports which one is shown.
	 */
	private MenuModel menu;
	private MessageBox messageBox;
	/**
	 * Modal flags: while either is set, keys go to messageBox or dialog instead of to the menu or
	 * the fight.
	 */
	private boolean messageOpen;
	private boolean dialogOpen;
	private Dialog dialog;

	// selection arrows animation

	private int arrowTimer;
	/**
	 * Horizontal inset for framed boxes and panels, set to 4 in init.
	 */
	private int margin;

	// overlay

	private Transform pathTransform;
	/**
	 * Created only in mode 0 and played during judgement; every later use checks it for null.
	 */
	private RenderNode cutscene;
	private Arena arena;
	/**
	 * A 32x32 ARGB tile (1024 ints) that drawTiledBackground repeats over the screen; tick
	 * rewrites every pixel while fading in state 6.
	 */
	private int[] overlayTile;
	/**
	 * Alpha from 0 to 255, written into the top byte of every overlayTile pixel.
	 */
	private int fadeAlpha;
	/**
	 * Becomes true when the red fade in state 6 reaches full alpha; after that the tile is black
	 * and paint shows the ending text.
	 */
	private boolean fadeDone = false;

	// actors

	private Agent player;
	private Agent opponent;
	/**
	 * Set by startRound; renderScene draws the player only once it is true.
	 */
	private boolean playing;

	private Image tutorialImage;
	private Image bloodImage;
	/**
	 * Ending message wrapped to screen width minus 3; endingSuffix is drawn under it.
	 */
	private String[] endingLines;
	private Image filterImage;
	private String endingSuffix;
	/**
	 * Rank emblems, indexed by rankIndex - 1.
	 */
	private Image[] victoryImages;

	// actor AI 

	private Beam ai;

	// Three dimensional scene

	private Body3D camera;
	/**
	 * Point the camera looks at. It is moved either by the target timelines or by the chase logic
	 * in updateCameras.
	 */
	private GroupNode cameraTarget;
	private NodeGroup viewManager;
	private CameraRig chaseCamera;
	/**
	 * Thirty camera and thirty target timelines loaded from numbered files. Index kind*3 starts a
	 * fighter's special move and each cue steps to the next index; 27 is the round intro, 28 the
	 * spared scene and 29 the ending.
	 */
	private Timeline[] cameraPaths;
	private Timeline[] targetPaths;
	/**
	 * Index of the active pair in cameraPaths and targetPaths; the code starts both entries of a
	 * pair together.
	 */
	private int pathIndex;

	// check input state fields

	private boolean[] actionArmed;
	/**
	 * Slot 0 is the player and slot 1 the opponent in each of these arrays. modifierArmed tracks
	 * key 0x400, actionArmed key 0x1000, actionTimers the charge while both are armed, comboCounts
	 * and comboTimers the special key sequence, and holdTimers how long 0x2000 has been held (0
	 * means not held).
	 */
	private boolean[] modifierArmed;
	private int[] actionTimers;
	private int[] comboCounts;
	private int[] comboTimers;
	private int[] holdTimers;
	/**
	 * Which fame overlay was drawn last for each fighter: 0 none, 1 mid, 2 high. renderScene
	 * changes it only on a state change.
	 */
	private byte playerFamePart;
	private byte opponentFamePart;

	// summary (scrolling text) fields

	private static int rowsPerPage;
	/**
	 * First pageLines row on the current summary page.
	 */
	private int pageStart;
	private String[] pageLines;
	private String title;
	private String[] visibleLines;
	/**
	 * Summary page: 0 the text pages, 1 the score, 2 the rank. Key presses in state 8 advance it.
	 */
	private int pageState;
	/**
	 * Set by paint once the last row of the current page is fully typed; a key press before that
	 * only speeds up the typing.
	 */
	private boolean pageDone;

	/**
	 * Round wins that end the match: 1 in mode 1 and 2 in modes 0, 2 and 3. Mode 4 leaves it
	 * unchanged.
	 */
	private int winsNeeded;

	/**
	 * Milliseconds left in the round. Lesson practice reuses it as a delay while its restart
	 * message is open.
	 */
	private int roundTimer;
	/**
	 * Scene clocks captured when the pause menu or a hint dialog opens and restored on resume;
	 * renderScene also uses savedTime as the world clock while paused.
	 */
	private long savedTime;
	private long savedFrozenElapsed;
	/**
	 * Scene clock captured on the first frame a fighter is running. The world is updated with it
	 * while any fighter runs, and elapsed is set back to it afterwards, so scene time stands still
	 * during the run.
	 */
	private long frozenElapsed;
	/**
	 * Player fame earned by round wins; it is added to Game.score when the tally in state 10 is
	 * confirmed.
	 */
	private int pendingFame;
	/**
	 * Length in ms of a counting animation at 30 points per second, amount*1000/30: 90 points take
	 * 3000 ms.
	 */
	private int countDuration;
	/**
	 * Number drawn during the fame tally and during judgement.
	 */
	private int shownFame;
	/**
	 * Score cost of mercy during judgement: 150, or 200 on difficulty 2.
	 */
	private int mercyPrice;
	/**
	 * Intro countdown, 3000 ms from startRound. The round banner shows above 2000 and the second
	 * banner at 1000 or below.
	 */
	private int introTimer;
	/**
	 * Shared timer: the round-end wait in state 1 (it starts at 5000 ms) and the typing clock of
	 * the summary in state 8.
	 */
	private int subTimer;
	private int stateTimer;
	/**
	 * Camera drop during judgement, kept between 0 and 500; the camera height is 1200 minus its
	 * value.
	 */
	private RangeTracker cameraDescent;

	/**
	 * startRound adds 1 to it. In survival it counts rounds played and in training it is the
	 * lesson number from 1. init resets it to 0 except in modes 1 and 4, so code that replays a
	 * lesson decrements it first.
	 */
	private int roundIndex;
	/**
	 * Timer that runs downward through negative values for the fades in states 6 and 11; key
	 * presses jump it past the thresholds to skip ahead.
	 */
	private int fadeTimer;
	/**
	 * Player fame at endRound; the tally drains the fame bar down from this value.
	 */
	private int savedFame;

	// tutorial level fields

	private long[][] requiredFlags = {
			{3932160L, 0L},
			{8L, 65536L},
			{256L, 0L},
			{2048L, 0L},
			{16777216L, 0L},
			{1073741824L, 0L},
			{4096L, 0L},
			{0L, 67108864L},
			{2L, 0L}
	};
	/**
	 * Position in the lesson demo script returned by ai.advanceScript; -1 means the script is over
	 * and the lesson text resumes.
	 */
	private int sceneProgress;
	/**
	 * Idle timer in lessons. It is set to -2000 when a hint opens, so a confirm with the action
	 * key is ignored for the first 2000 ms.
	 */
	private int promptTimer;
	private String[] tutorialLines;
	/**
	 * Lesson text stage: -1 the opening text (lesson 1 only), 0 before the demo, 1 before
	 * practice, 2 after practice, 3 the closing text of lesson 9.
	 */
	private int tutorialStep;
	private int tutorialPageStart;
	/**
	 * Typewriter clock: one character appears per 50 ms.
	 */
	private int typeTimer;

	/**
	 * Screen state used by tick, paint and the key handlers. 0 intro, 1 round end, 2 fighting, 3
	 * pause menu, 4 waits for a confirm and then returns to the menu, 5 judgement countdown, 6
	 * ending fade, 7 judgement, 8 level summary, 9 survival result, 10 fame tally, 11 spared fade,
	 * 12 lesson text, 13 lesson demo, 14 lesson practice, 16 lesson end prompt, 17 idle hint, 18
	 * first-time hint dialog.
	 */
	private int state;
	/**
	 * State restored when the pause menu closes.
	 */
	private int returnState;

	// final screen fields

	private boolean newRecord;
	/**
	 * 1, 2 or 3, set from the final score; it picks the rank name and the emblem.
	 */
	private int rankIndex;

	// summary background (confetti)

	private SnowEffect summaryConfetti;

	/**
	 * java.lang.Class object resolved on first use; its getResourceAsStream loads the data files.
	 */
	public static Class classCache;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no checked-exception
	 * handler.
	 */
	static private Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	/**
	 * Builds a fighter of the given kind, with 20 + kind as the second constructor argument, and
	 * copies its stats from row kind of Game.attrWeights: column 0 rank, 1 defense, 2 hits, 3
	 * power.
	 */
	private static Agent createActor(Agent previous, int kind) {
		Agent agent = new Agent(kind, 20+kind);
		agent.rank = Game.attrWeights[kind][0];
		agent.hits = Game.attrWeights[kind][2];
		agent.defense = Game.attrWeights[kind][1];
		agent.power = Game.attrWeights[kind][3];
		
		return agent;
	}

	/**
	 * Runs one step of the loading process. While a network match waits for
	 * the remote side the step is not advanced.
	 *
	 * @return the number of loading steps left
	 */
	public final int init() {

		// isReady reports false until the final step succeeds.
		stepFinished = false;
		// Phases run from 10 down to 1. Phases 3 and 2 have no case and only count down, and the
		// return value reaches 0 after phase 1 completes.
		switch(phase){

		case 10:
			fadeDone = false;
			roundOver = false;

			// Build pause menu

			menu = new MenuModel();
			// Five rows normally. Training adds restart, next-lesson and lessons rows for 8, and
			// from lesson 8 on drops next-lesson for 7.
			int size = 5;
			if (Game.mode == 4) {
				size = 8;
				if (roundIndex >= 8) {
					size = 7;
				}
			}
			MenuItem[] items = new MenuItem[size];
			items[0] = new MenuItem(Strings.getString(20), null);
			items[1] = new MenuItem(Strings.getString(26),
					new String[] {Strings.getString(27), "25%", "50%", "75%", "100%"});
			items[2] = new MenuItem(Strings.getString(29),
					new String[] {Strings.getString(28), Strings.getString(27)});
			// Row 2 value 0 shows vibration on and 1 shows it off.
			if (Game.vibration)items[2].value=0;
			else items[2].value=1;
			// The volume row holds the music level index directly.
			items[1].value = Game.musicVolume;

			items[3] = new MenuItem(Strings.getString(22), null);
			// training mode items
			if (Game.mode == 4) {
				restartLessonItemIndex = 4;
				if (roundIndex < 8) {
					nextLessonItemIndex = 5;
					lessonsItemIndex = 6;
				}else {
					nextLessonItemIndex = -1;
					lessonsItemIndex = 5;
				}
				exitItemIndex = lessonsItemIndex + 1;
				items[restartLessonItemIndex] = new MenuItem(Strings.getString(119), null);
				if (nextLessonItemIndex!=-1) items[nextLessonItemIndex] = new MenuItem(Strings.getString(120), null);
				items[lessonsItemIndex] = new MenuItem(Strings.getString(121), null);
			}else {
				exitItemIndex = 4;
			}
			// The exit row is the last row in each of the three layouts.
			items[exitItemIndex] = new MenuItem(Strings.getString(117), null);

			// Add options
			menu.addNode(0, null, items);
			if (Game.mode == 4) {
			MenuItem[] lessonItems = new MenuItem[9];
			for (int j = 0; j<lessonItems.length; j++) {
				lessonItems[j] = new MenuItem(Strings.getString(169+j),null);
			}
			// The lesson list is node 1, opened from the lessons row. Its nine rows use strings
			// 169 to 177, the same strings drawLessonTitle shows.
			menu.addNode(1, new int[] {lessonsItemIndex}, lessonItems);
			}

			// Dialog
			dialog = new Dialog(Strings.getString(45));

			break;

		case 9:
			// Arena

			if (Game.stage==4 && Game.mode==0) {
				// Stage 4 in mode 0 gets arena 100; every other case gets arena 110.
				arena = new Arena(100, false);
			} else if (Game.mode==4) { 
				// Training uses no stage.
				Game.stage = -1;
				arena = new Arena(110, false);
			} else {
				arena = new Arena(110, false);
			}

			// Actors

			player = createActor(player, Game.playerFighter);			
			opponent = createActor(opponent, Game.opponentFighter);
			player.setSide(0);
			opponent.setSide(1);
			// Each fighter holds the other as its opponent, and vibration feedback is enabled only
			// for the local player.
			player.opponent = opponent;
			opponent.opponent = player;
			player.vibrate = true;
			opponent.vibrate = false;

			break;

		case 8:
			// Two slots each: player and opponent.
			actionArmed = new boolean[2];
			modifierArmed = new boolean[2];
			actionTimers = new int[2];
			comboCounts = new int[2];
			comboTimers = new int[2];
			holdTimers = new int[2];

			// Judgement cutscene
			if (Game.mode==0) {
				cutscene = NodeFactory.createNode(9);
				// Places the judgement figure. tick later plays frame ranges 0-10 as the opening,
				// 11-16 as condemned and 17-22 as spared.
				cutscene.setRange(0, 0);
				cutscene.play((byte) 2);
				cutscene.moveTo(60, 330, -1450);
				cutscene.setRotation(0, -1600, 0);
				cutscene.layer = 3;
				cutscene.visible = true;
			}
			break;

		case 7:
			bloodImage = ResourceLoader.loadImage("/data/2d/128x160/def_blood.png");

			// Cameras

			camera = Body3D.createBody(Game.screenWidth, Game.screenHeight, 720, 100, 32000);
			camera.moveTo(0, 600, 2400);
			camera.setRotation(0, 0, 0);
			Game.world.setCamera(camera);
			cameraTarget = new GroupNode();

			break;

		case 6:
			// Camera paths

			cameraPaths= new Timeline[30];
			for(int i=0;i<cameraPaths.length;i++)
				cameraPaths[i] = new Timeline();

			for(int i=0;i<cameraPaths.length;i++){
				AnimationPlayer ap = new AnimationPlayer();
				ap.setTarget(camera);
				ap.positionKeys = loadCameraPath("/data/cameras/cam_"+i+".txt");
				cameraPaths[i].addPlayer(ap);
			}
			targetPaths= new Timeline[30];
			for(int i=0;i<targetPaths.length;i++)
				targetPaths[i] = new Timeline();

			for(int i=0;i<targetPaths.length;i++) {
				AnimationPlayer ap = new AnimationPlayer();
				ap.setTarget(cameraTarget);
				ap.positionKeys = loadCameraPath("/data/cameras/target_"+i+".txt");
				targetPaths[i].addPlayer(ap);
			}

			break;

		case 5:
			// View manager initialization
			
			viewManager = new NodeGroup();
			// Camera and target share one group with the chase rig as its controller; tick calls
			// viewManager.update each frame.
			viewManager.addChild(camera);
			viewManager.addChild(cameraTarget);
			chaseCamera = new CameraRig(cameraTarget,camera);
			viewManager.addController(chaseCamera);
			
			// Fades start fully transparent.
			fadeAlpha = 0;
		
			// Fill the overlay buffer with its default colour

			if ( overlayTile== null ) {
				// Allocated once per load, since unload drops it. 0x00AA4E00 has alpha 0, so the
				// tile stays invisible until a fade rewrites the alpha.
				overlayTile= new int[ 1024 ];
				for ( int i = 0; i < overlayTile.length ; i++ ) {
					overlayTile[i]=0x00AA4E00;
				}
			}
			
			GameHud.loadGameImages(Game.playerFighter,Game.opponentFighter);
			break;

		case 4:
			// Dialogs
			if (messageBox == null) messageBox = new MessageBox();

			// Inset shared by every framed box and panel.
			margin = 4;

			// Modes 0, 2 and 3 play to two wins from round 0. Mode 1 ends on a single round and
			// keeps the player's carried health. Mode 4 loads its lesson picture and keeps
			// winsNeeded and roundIndex as they are.
			switch (Game.mode) {
			case 0:
				winsNeeded = 2; roundIndex = 0;
				break;
			case 1:
				winsNeeded = 1;
				player.setHealth(Game.carriedHealth); // health is carried over
				break;
			case 4:
				tutorialImage = ResourceLoader.loadImage("/data/2d/128x160/tut_proximo.png");
				break;
				default:
					winsNeeded = 2; roundIndex = 0;
				break;
			}	

			// additional images
			victoryImages = new Image[3];
			victoryImages[0]=ResourceLoader.loadImage("/data/2d/128x160/vict_bronze.png");
			victoryImages[1]=ResourceLoader.loadImage("/data/2d/128x160/vict_silver.png");
			victoryImages[2]=ResourceLoader.loadImage("/data/2d/128x160/vict_gold.png");
			filterImage = ResourceLoader.loadImage("/data/2d/128x160/filter_red.png");

			// Reset sound
			Game.sfx.stopAll();

			if ( Game.musicVolume != 0 ) {
				Game.sfx.stopAll();
			}

			// network match (prepare sender)
			if (Game.mode == 3) {
				// Each side sends a hello packet [1, fighter kind], and phase 1 waits for the
				// other side's.
				sendBuffer = new ByteArrayOutputStream();
				sendWriter = new DataOutputStream(sendBuffer);
				byte[] packet = new byte[2];
				packet[0] = 1;
				packet[1] = (byte)Game.playerFighter;
				Network.send(packet);
			}
			break;

		case 1:
			// Only in mode 3 is the opponent driven by the network.
			opponent.remote = false;
			player.remote = false;

			// Wait until the other side has loaded

			if (Game.mode == 3) {
				opponent.remote = true;
				player.remote = false;
				Network.poll();
				// Returning without counting down repeats this step on the next call; a packet
				// whose first byte is not 1 is read and dropped.
				if (!Network.hasData()) {
					return phase;
				}
				if (Network.read()[0] != 1) {
					return phase;
				}
			}
			// Relies on the input arrays, timelines, arena and fighters built by the earlier
			// steps.
			startRound();

			// Restoring after startRound lets the saved health, fame, wins, round and timer
			// override the fresh values. startRound skips saving while resetPending is set, so the
			// saved slot is still intact here.
			if (Game.resetPending && Game.mode != 2 && Game.mode != 2) {
				Game.resetPending = false;
				restoreResumeState();
			}
			// Loading is complete; isReady now returns true.
			stepFinished = true;

			break;

		default:
			break;
		}

		phase--;	

		return phase;

	}

	/** Destructor */

	public final void unload() {

		stepFinished = false;
		// The next init restarts at phase 10, and paint and renderScene stop drawing.
		phase = 10;

		// The resume slot is cleared only for a match that reached its end; a match left midway
		// keeps its saved point.
		if (roundOver) Game.clearResumeState(Game.mode);

		// Menu
		menu = null;
		if (messageBox!=null) messageBox.close();
		messageBox = null;
		overlayTile = null;
		pathTransform = null;
		// Arena
		if (arena!=null) arena.dispose();
		arena = null;
		// Actors
		if (player!=null) player.dispose();
		player = null;
		if (opponent!=null) opponent.dispose();
		opponent = null;
		// Actors AI
		ai = null;
		// 3D scene
		camera = null;
		viewManager = null;
		cameraTarget = null;
		chaseCamera = null;

		dialog = null;
		cameraDescent = null;

		if (cameraPaths!=null) {
			for (int i=0;i<cameraPaths.length;i++) cameraPaths[i] = null;
			cameraPaths = null;
		}
		if (targetPaths!=null) {
			for (int i=0;i<targetPaths.length;i++) targetPaths[i] = null;
			targetPaths = null;
		}
		cutscene = null;
		bloodImage = null;
		filterImage = null;
		if (victoryImages!=null) {
			for (int i=0;i<victoryImages.length;i++) victoryImages[i] = null;
			victoryImages = null;
		}
		actionArmed = null;
		modifierArmed = null;
		actionTimers = null;
		comboCounts = null;
		comboTimers = null;
		holdTimers = null;

		// summary (scrolling text) fields
		if (pageLines!=null) {
			for (int i=0;i<pageLines.length;i++) pageLines[i] = null;
			pageLines = null;
		}
		if (visibleLines!=null) {
			for (int i=0;i<visibleLines.length;i++) visibleLines[i] = null;
			visibleLines = null;
		}
		resourceStream = null;
		resourceBytes = null;
		lineBuffer = null;
		tutorialImage = null;

		if (tutorialLines!=null) {
			for (int i=0;i<tutorialLines.length;i++) tutorialLines[i] = null;
			tutorialLines = null;
		}

		// summary background (confetti)
		summaryConfetti = null;

		// network match fields
		sendBuffer = null;
		sendWriter = null;
		receiveBuffer = null;
		receiveReader = null;

		Debug.clear();
		GameHud.releaseImages();
	}

	// fields used to read a resource file

	private InputStream resourceStream;
	private byte[] resourceBytes;
	private StringBuffer lineBuffer;

	/**
		@param name the resource file name
	 */
	private void loadBytes(String name) throws Exception
	{
		// Reads the whole resource into resourceBytes, sizing the array from available() and
		// reading that many bytes in one call. A missing resource gives a null stream, and the
		// resulting exception reaches the caller.
		resourceStream = ((classCache != null) ? classCache : (classCache = classForName("java.lang.Class"))).getResourceAsStream(name);		
		resourceBytes = new byte[resourceStream.available()];
		resourceStream.read(resourceBytes, 0, resourceStream.available());
		resourceStream.close();
	}

	/**
	 * Parses a list of integers, each ended by a comma, in two passes: the first counts commas to
	 * size the array and the second parses each token. Text after the last comma is ignored, so
	 * "10,20,30" yields [10, 20]. A space or line break inside a token makes Integer.parseInt
	 * fail. On failure it prints the name and returns null, or a partly filled array if parsing
	 * failed midway.
	 */
	private int[] loadCameraPath(String resource) {
		int[] list = null;
		try {

			// Read the data
			loadBytes(resource);
			lineBuffer = new StringBuffer(30);
			int count = 0;
			for (int i = 0; i < resourceBytes.length; i++) {
				char c = (char) resourceBytes[i];
				if (c == ',') {
					count++;
					lineBuffer = new StringBuffer(30);
				} else {
					lineBuffer.append(c);
				}
			}
			list = new int[count];
			count = 0;
			lineBuffer = new StringBuffer(30);
			for (int i = 0; i < resourceBytes.length; i++) {
				char c = (char) resourceBytes[i];
				if (c == ',') {
					list[count++] = Integer.parseInt(lineBuffer.toString());
					lineBuffer = new StringBuffer(30);
				} else {
					lineBuffer.append(c);
				}
			}

		} catch (Exception e) {
			System.out.println("loadCameraPath: Error loading file " + resource);
		} finally {
			if (lineBuffer != null) {
				lineBuffer = null;
			}
			resourceBytes = null;
		}
		return list;
	}

	/**
	 * Covers the screen with 32-pixel tiles and clips the last column and row: with a width of 130
	 * the loop runs i = 0..4 and the fifth column is 2 pixels wide.
	 */
	private void drawTiledBackground() {
		// tiles the overlay buffer over the screen
		for (int i=0;i<Game.screenWidth/32+1;i++) {
			for (int j=0;j<Game.screenHeight/32+1;j++) {
				Game.graphics.drawRGB(overlayTile, 0, 32, i*32, j*32, Math.min(32, Game.screenWidth - i*32), Math.min(32, Game.screenHeight - j*32), true);
			}
		}
	}

	/**
	 * Receives the row's value as it stands before menu.enter() runs. Music becomes value + 1,
	 * wrapping to 0 at SoundPlayer.VOLUME_LEVELS.length, and level 0 stops all sound; vibration
	 * becomes value != 0. Both options save the settings.
	 */
	private static void applyMenuOption(int id, int value) {
		switch (id) {
		case 1:
			// music level
			Game.musicVolume = value + 1; if (Game.musicVolume >= SoundPlayer.VOLUME_LEVELS.length) Game.musicVolume = 0;
			if (Game.musicVolume == 0) Game.sfx.stopAll();
			Game.sfx.setVolume(Game.musicVolume);
			Game.saveSettings();	
			return;
		case 2:
			// vibration level
			Game.vibration = (value != 0);
			Game.saveSettings();
			break; 
		default:
			break;
			}
			}

	/** save the resume point and go back to the menu */

	private void saveAndReturnToMenu() {
		phase = 10;
		if (Game.mode == 0 || Game.mode == 1) saveResumeState();
		Game.sfx.stopAll();
		Game.screenManager.switchTo(Game.screens[0]);
	}

	/**
	 * Leaves the match for the main menu. It stops the network, closes the match streams, stops
	 * sound, saves the resume point in modes 0 and 1 and resets roundIndex.
	 */
	private void quitToMainMenu() {
		phase = 10;

		((MenuScreen) Game.screens[0]).resetMenu();

		// The info dialog is queued only when a network match ended by disconnection.
		if (Game.mode == 3 && Network.isDisconnected()) ((MenuScreen) Game.screens[0]).showInfoDialog();
		Network.stop(false);

		// Close the match streams
		try {
			// All four closes share one try, so the first exception ends the block silently;
			// outside mode 3 the streams were never created.
			sendWriter.close();
			sendBuffer.close();
			receiveReader.close();
			receiveBuffer.close();
		} catch (Exception e) {
		}
		sendWriter = null;
		sendBuffer = null;

		// Reset sound
		Game.sfx.stopAll();

		if (Game.mode == 0 || Game.mode == 1) saveResumeState();

		roundIndex = 0;

		// Back to the menu
		Game.screenManager.switchTo(Game.screens[0]);
	}

	/**
	 * Like quitToMainMenu, but it opens fighter select and leaves the network and the streams
	 * alone.
	 */
	private void returnToFighterSelect() {
		phase = 10;

		// Reset sound
		Game.sfx.stopAll();

		((MenuScreen) Game.screens[0]).enterFighterSelect();

		if (Game.mode == 0 || Game.mode == 1) saveResumeState();

		roundIndex = 0;

		// Back to the menu
		Game.screenManager.switchTo(Game.screens[0]);
	}

	/**
	 * Mirrors the arming that processInput does, for the network client, which sends its keys
	 * instead of acting on the player. A held 0x2000 starts holdTimers only when the player has no
	 * turns pending or is turning.
	 */
	private void updateInputFlags(int keys,Agent player) {
		if (((keys & 0x400) != 0) & !modifierArmed[0]) {
			modifierArmed[0] = true;
		}
		if ((keys & 0x1000) != 0 && !actionArmed[0] && (Game.mode != 4 || roundIndex != 1)) {
			actionArmed[0] = true;
		}
		if ((keys & 0x2000) != 0 && (player.hasNoTurnsPending() || player.isTurning())) {
			holdTimers[0] = 1;
		}
	}

	/**
	 * Release counterpart of updateInputFlags. Releasing 0x1000 or 0x400 disarms both keys and
	 * resets the charge; 0x400 also drops the combo, and 0x2000 stops the hold timer.
	 */
	private void clearFlags(int keys) {

		if ((keys & 0x1000) != 0) {
			modifierArmed[0] = false;
			actionArmed[0] = false;
			actionTimers[0] = 0;
		}
		if ((keys & 0x400) != 0) {
			modifierArmed[0] = false;
			actionArmed[0] = false;
			actionTimers[0] = 0;
			comboCounts[0] = 0;
		}
		if ((keys & 0x2000) != 0) {
			holdTimers[0] = 0;
		}
	}

	/**
	 * Applies one key press to one fighter. playerIndex picks the slot. fromRemote marks keys from
	 * the network, whose failed circling moves are not reported through updateFailMaskAndCooldown.
	 * repeated marks held keys replayed by tick, which start no plain attack. In mode 4 moves
	 * unlock by lesson: action key off in lesson 1, power attack from 4, modified attack from 5,
	 * special sequence from 6, immediate step back only before 7, kick from 8, taunt from 9.
	 */
	private void processInput(int keys,Agent player,int playerIndex,
			boolean fromRemote,boolean repeated) {

		// Nothing is accepted while the other fighter performs a special.
		if (player.opponent.isInSpecial()) {
			return;
		}

		// During a special move only the 0x1000 key is accepted, and only while running

		if (player.isInSpecial()) {
			// During its own special a fighter accepts only a pure 0x1000 press, and only while
			// running.
			if (keys != 4096) return;
			if (!player.running) {
				return;
			}
		}

		// A modifier press while the action key is already armed is the both-keys case; if the
		// power attack cannot start, the modifier is disarmed again.
		if (((keys & 0x400) != 0) & !modifierArmed[playerIndex]) {
			modifierArmed[playerIndex] = true;
			if (actionArmed[playerIndex] && (Game.mode != 4 || roundIndex >= 4)) {
				// Both keys held at the same time
				if (player.startPowerAttack(false, false)) {
					actionTimers[playerIndex] = 0;
				} else {
					modifierArmed[playerIndex] = false;
				}
			}
		}
		// Check combo
		if (modifierArmed[playerIndex] && keys == Agent.specialKeys[player.kind][comboCounts[playerIndex]]
				&& !player.isCloseToOpponent() && !player.isCloseOnGround() && player.opponent.state!=23 && (Game.mode != 4 || roundIndex >= 6)) {
			// The whole keys value must equal the next entry of Agent.specialKeys for this kind,
			// with the modifier armed, the fighters apart and the opponent not in state 23. A
			// matching press returns here, so it is not also read as movement. Any press that does
			// not continue the sequence runs to the end of the method, which resets the count.
			comboCounts[playerIndex]++;
			comboTimers[playerIndex] = 0;

			// Start the special move once the key sequence is complete
			if (comboCounts[playerIndex] >= Agent.specialKeys[player.kind].length) {
				// After the last key the count resets. A started special plays path kind*3, placed
				// relative to the fighter's transform at that moment.
				comboCounts[playerIndex] = 0;
				if (player.startSpecial(false)) {
					pathTransform = player.getWorldTransform();
					pathIndex = player.kind * 3;
					cameraPaths[pathIndex].start(0);
					targetPaths[pathIndex].start(0);
				}
			}
			return;
		}

		// Without the modifier, 0x8000 circles left when the fighter can and is not blocking; with
		// the modifier it taunts.
		if ((keys & 0x8000) != 0) {
			if (!modifierArmed[playerIndex]) {
				if (player.canSlip() && !player.blocking) {
					if (fromRemote) {
						player.circleLeft(false);
					} else {
						if (!player.circleLeft(false)) player.updateFailMaskAndCooldown();
					}
				}
			} else if (Game.mode != 4 || roundIndex >= 9) {
				player.taunt();
			}
		}

		// 0x10000 circles right, but only without the modifier.
		if ((keys & 0x10000) != 0 && !modifierArmed[playerIndex] && player.canEscape() && !player.blocking) {
			if (fromRemote) {
				player.circleRight(false);
			} else {
				if (!player.circleRight(false)) player.updateFailMaskAndCooldown();
			}
		}

		// 0x4000 kicks when close on the ground. Otherwise it is a modified attack if the modifier
		// is armed, or else a step forward.
		if ((keys & 0x4000) != 0) {
			if (player.isCloseOnGround()) {
				if (Game.mode != 4 || roundIndex >= 8) {
					player.kick(false, false);
					if (!aiPaused && Game.mode != 3) {
					}
				}
			} else if (modifierArmed[playerIndex]) {
				if (Game.mode != 4 || roundIndex >= 5) {
					player.attack(true,false,false);
					if (!aiPaused && Game.mode != 3) {
					}
				}
			} else {
				player.stepForward(false);
			}
		} else if ((keys & 0x2000) != 0) {
			// Before lesson 7 the back key steps back at once. Otherwise it starts the hold timer,
			// and tick or processKeyRelease later decides between a block and a step back.
			if (Game.mode==4 && roundIndex<7) {
				if (player.canBackAway() && !player.stepBack(false)) player.updateFailMaskAndCooldown();
			} else if (player.hasNoTurnsPending() || player.isTurning()) {
				holdTimers[playerIndex] = 1;
			}
		}

		if ((keys & 0x1000) != 0 && !actionArmed[playerIndex] && (Game.mode != 4 || roundIndex != 1)) {
			actionArmed[playerIndex] = true;
			// By precedence this reads (!repeated && !modifierArmed) || isInSpecial. A fresh
			// unmodified press, or any press during a special, attacks; with the modifier armed
			// the press becomes the both-keys power attack.
			if (!repeated && !modifierArmed[playerIndex] || player.isInSpecial()) {
				player.attack(false,false,false);
				if (!aiPaused && Game.mode != 3) {
				}
			} else if (modifierArmed[playerIndex] && actionArmed[playerIndex] && (Game.mode != 4 || roundIndex >= 4)) {
				// Both keys held at the same time
				if (player.startPowerAttack(false, false)) {
					actionTimers[playerIndex] = 0;
				} else {
					actionArmed[playerIndex] = false;
				}
			}
		}
		// Cancel combo
		comboCounts[playerIndex] = 0;
	}

	/**
	 * Dispatches one key press by state. Key 2048 is treated as 1024. Debug bits 2, 8, 0x80 and
	 * 0x200 are consumed even when their feature is off. After the state switch, the pause key
	 * 0x40000 opens or closes the pause menu.
	 */
	public final void onKeyPressed(int keys) {

		if (keys == 2048) {
			keys = 1024;
		}
		
		// Debugging keys
		
		if ( ( keys & 2 ) != 0 ) {
			if ( Game.debug ) player.setHealth( 1 );	
			return;
		}
		if ( ( keys & 8 ) != 0 ) {
			if ( Game.debug ) opponent.setHealth( 1 );
			return;
		}
		if ((keys & 0x80) != 0) {
			if (Game.aiCheat) aiPaused = !aiPaused;
			return;
		}

		if ((keys & 0x200) != 0) {
			if (Game.debug) showFps = !showFps;
			return;
		}

		switch(state){
		case 14:
			// This box opens when the lesson opponent's health drops to 20. tick sets roundTimer
			// to 102000 and lowers it while the box is open, so a confirm is accepted only after
			// 2000 ms. Confirming reloads the same lesson, since startRound adds back the
			// decremented roundIndex. With no box open, case 14 falls through to case 2.
			if (messageOpen) {
				if ((((keys & 0x20000) != 0) || ((keys & 0x1000) != 0)) 
						&& 
						roundTimer < 100000) {
					phase = 10;
					messageOpen = false;
					tutorialStep = 0;
					roundIndex--;
					introTimer = 0x00BC614E;
					state = 0;
					Game.screenManager.switchTo(Game.screens[2]);
				}
				return;
			}
		case 2:

			// Network mode?
			if (Game.mode == 3) {
				// The server applies its keys directly; the client only reports them.
				if (!Network.isServerMode()) {
					// Send current keypad to remote system
					try {
						// Action pressed at phase 0 of a running special: attack locally and send
						// the phase packet [6, phase]. Otherwise, when neither fighter is in a
						// special or the key is the modifier, send [3, keys as int] and mirror the
						// arming flags locally.
						if (player.isInSpecial() && player.running && player.phase == 0 && keys == 4096) {
							player.attack(false, true,false);
							sendWriter.writeByte(6);
							sendWriter.writeByte(player.phase);
							sendWriter.flush();
							Network.send(sendBuffer.toByteArray());
							sendBuffer.reset();
						} else if (!player.isInSpecial() && !opponent.isInSpecial() || keys == 1024) {
							sendWriter.writeByte(3);
							sendWriter.writeInt(keys);
							sendWriter.flush();
							Network.send(sendBuffer.toByteArray());
							sendBuffer.reset();
							updateInputFlags(keys,player);
						}
					} catch (Exception e) {
						e.printStackTrace();	
					}

				} else {
					// Process keys of the first player
					processInput(keys, player, 0, false, false);
				}
			} else {
				// Process keys of the first player
				processInput(keys, player, 0, false, false);
			}
			break;

		case 3:
			// The back key resumes play from node 0, restoring the paused clocks and replaying
			// releases missed while paused, or steps back from the lesson list. It is ignored
			// while a box is open.
			if ((keys & 0x40000) != 0 && !messageOpen && !dialogOpen) {
				if (menu.getKind() == 0) {
					Game.saveSettings();
					state = returnState;
					releaseHeldKeys();
					super.elapsed = savedTime;
					frozenElapsed = savedFrozenElapsed;
					return;
				}
				menu.goBack(lessonsItemIndex);
				return;
			}
			if (dialogOpen){
				if (keys==262144) {
					dialogOpen = false;
					return;
				}
			} else if (messageOpen){
				if (keys==262144) {
					messageOpen = false;
					return;
				}
				// Up/down navigation
				if (keys == 32768) messageBox.toggleSelection();
				if (keys == 65536) messageBox.toggle();
			} else{
				// Up/down navigation
				if (keys == 32768) menu.moveUp();
				if (keys == 65536) menu.moveDown();
			}

			// Only 4096 and 131072 confirm a row.
			if (keys != 4096 && keys != 131072) {
				break;
			}
			if (menu.getKind() == 0) {
				// Applies specific option
				switch (menu.getIndex()) {
				// Resume row: a fight that was interrupted also replays the key releases missed
				// while paused.
				case 0:
					Game.saveSettings();
					state = returnState;
					if (returnState == 2) {
						releaseHeldKeys();
					}
					super.elapsed = savedTime;
					return;

				case 1:
				case 2:
					// Option rows; the value is applied before menu.enter below runs.
					applyMenuOption(menu.getIndex(),menu.getItem(menu.getIndex()).value);
					break;
					// Instructions
				case 3:
					// Instructions row: opens the shared dialog with the help text.
					dialogOpen = true;
					dialog.body = Strings.getString(45);
					dialog.setTitle(Strings.getString(22));
					dialog.show();
					dialog.activate();
					break;
				default:
					int item = menu.getIndex();
					// Exit, next lesson and restart each take two confirms. The first opens a
					// yes/no box, the second reads its answer, and "no" goes back to node 0.
					if (item == exitItemIndex) {
						if (messageOpen) {
							messageOpen = false;
							if (messageBox.isConfirmed()) {
								quitToMainMenu();
								return;
							}
							menu.goBack(0);
						} else {
							if (Game.mode == 0 || Game.mode == 1) messageBox.open(Strings.getString(49), true);
							else messageBox.open(Strings.getString(48), true);
							messageOpen = true;
						}
					} else if (item == nextLessonItemIndex) {
						if (messageOpen) {
							messageOpen = false;
							if (messageBox.isConfirmed()) {
								tutorialStep = 0; phase = 10; Game.screenManager.switchTo(Game.screens[2]);
								return;
							}
							menu.goBack(0);									
						} else {
							messageBox.open(Strings.getString(180), true);
							messageOpen = true;
						}
					} else if (item == restartLessonItemIndex) {
						if (messageOpen) {
							messageOpen = false;
							if (messageBox.isConfirmed()) {	
								// Decrementing before the reload replays the same lesson, because
								// startRound increments roundIndex.
								roundIndex--;
								tutorialStep = 0; phase = 10; Game.screenManager.switchTo(Game.screens[2]);
								return;
							}
							menu.goBack(0);
						} else {
							messageBox.open(Strings.getString(179), true);
							messageOpen = true;
						}
					} 
					break;
				}
			} else if (menu.getKind() == 1){
				// Training menu
				if (messageOpen) {
					messageOpen = false;
					if (messageBox.isConfirmed()) {
						// Start the chosen lesson
						roundIndex = menu.getIndex();
						tutorialStep = 0; phase = 10; Game.screenManager.switchTo(Game.screens[2]);
						return;
					}
				} else {
					messageBox.open(Strings.getString(181), true);
					messageOpen = true;
				}
			}								

			// menu.enter runs for every confirm that did not return earlier.
			menu.enter();
			break;

		case 4:
			// Any confirm key leaves for the menu.
			if ((keys & 0x20000) == 0 && (keys & 0x1000) == 0) {
				break;
			}
			state = 0;
			saveAndReturnToMenu();
			return;

		case 5:
			// In state 5 a confirm starts the judgement, and the back key skips straight to the
			// ending.
			if ((keys & 0x20000) == 0 && (keys & 0x1000) == 0) {
				if ((keys & 0x40000) != 0) {
					prepareActors();
					showRandomMessage();
					return;
				}
				break;
			}
			startJudgement();
			return;

		case 6:
			// Skips ahead in the ending fade. -6501 starts the red fade at once; once the screen
			// is black, -3501 starts the final fade that leaves the match.
			if (!fadeDone) {
				fadeTimer = -6501;
				break;
			}
			fadeTimer = -3501;
			break;

		case 7:
			if ((keys & 0x20000) == 0 && (keys & 0x1000) == 0) {
				break;
			}
			// The first confirm ends the mercy countdown; while score remains, tick drains the
			// rest on the next frame. After that the player is spared if Game.score - mercyPrice
			// is still positive (mercyPrice is 0 once fully paid); otherwise the ending message
			// follows.
			if (stateTimer > 0) {
				stateTimer = 0;
				if (Game.score > 0) return;
			}
			if (Game.score-mercyPrice > 0) {
				startSpared();
				return;
			}
			showRandomMessage();
			return;

		case 8:
			if ((keys & 0x20000) == 0 && (keys & 0x1000) == 0) {
				break;
			}
			// Page 0 steps through the text. A press before the page is typed adds 32000 ms to the
			// typing clock (640 characters), a later press turns the page, and after the last page
			// it moves to the score page, then to the rank page, then to the menu.
			if (pageState == 0) {
				if ( pageStart + rowsPerPage < pageLines.length ) {
					if ( !pageDone ) {
						subTimer += 32000;
						return;
					}
					pageDone = false; pageStart += rowsPerPage; subTimer = 0;
					return;
				}
				if (!pageDone) {
					subTimer += 32000;
					return;
				}
				pageState++;
				return;
			}
			if (pageState == 1) {
				pageState++;
				return;
			}
			quitToMainMenu();
			return;

		case 9:
			if ((keys & 0x20000) == 0 && (keys & 0x1000) == 0) {
				break;
			}
			quitToMainMenu();
			break;

		case 10:
			if ((keys & 0x20000) == 0 && (keys & 0x1000) == 0) {
				break;
			}
			// The first press completes the tally count and the second applies it.
			if ( stateTimer < countDuration ) {
				stateTimer = countDuration;
				return;
			}
			if (Game.mode != 0 && Game.mode != 2) {
				// Survival adds the fame to the score and heals by a third of it, capped at half
				// the health lost. Example: pendingFame 60 gives 20; with carriedHealth 100 and
				// health 70 the cap is 15, so carriedHealth becomes 85.
				if (Game.mode==1) {
					Game.score += pendingFame;
					int health = pendingFame/3;
					if (health > (Game.carriedHealth-player.health)/2) health = (Game.carriedHealth-player.health)/2;
					pendingFame = 0; Game.carriedHealth = player.health+health;	
					// Advance to next opponent
					do {
						// Steps through the ladder, skipping the player's own fighter; passing the
						// end restarts it and raises difficulty from 0 to 1 to 2.
						Game.stage++;
						if (Game.stage==Game.ladder.length) {
							if (Game.difficulty==0) Game.difficulty = 1;else if (Game.difficulty==1) Game.difficulty = 2;
							Game.stage = 0;
						}
						Game.opponentFighter = Game.ladder[Game.stage];
					} while (Game.playerFighter==Game.opponentFighter);
					state = 0; phase = 10;
					Game.screenManager.switchTo(Game.screens[2]);
					return;
				}
				break;
			}
			// Campaign and versus bank the fame, then go to the next round, the end of the level,
			// fighter select (mode 2) or the next stage via the menu.
			Game.score += pendingFame; pendingFame = 0;
			if (player.wins < winsNeeded) {
				startRound(); updateCameras(); return;
			}
			if (Game.stage==Game.levelSequences[Game.playerFighter].length-1) {
				finishLevel();
				return;
			}
			if (Game.mode == 2) { 
				returnToFighterSelect();
				return;
			}
			Game.stage++; Game.opponentFighter = Game.levelSequences[Game.playerFighter][Game.stage];
			state = 0; saveAndReturnToMenu();
			return;

		case 11:
			fadeTimer = -2501;
			break;

		case 12:
			if ((keys & 0x20000) == 0 && (keys & 0x1000) == 0) {
				break;
			}
			// If the last visible line is still shorter than its full text, the press adds 10000
			// ms (200 characters) so the page shows in full; otherwise the text advances.
			if (visibleLines != null && !visibleLines[visibleLines.length-1].equals(
					tutorialLines[tutorialPageStart+visibleLines.length-1])) {
				typeTimer+=10000; // display all after key is pressed
				break;
			}
			advanceTutorialText();
			return;

		case 16:
			if (messageOpen) {
				// Navigation
				if (keys == 32768) messageBox.toggleSelection();
				if (keys == 65536) messageBox.toggle();
				// Confirming replays the lesson (roundIndex--); otherwise the next lesson loads,
				// and declining after lesson 9 quits.
				if ((keys & 0x20000) != 0 || (keys & 0x1000) != 0) {
					messageOpen = false;
					tutorialStep = 0;
					introTimer = 0x00BC614E;
					state = 0; phase = 10;
					if (messageBox.isConfirmed()) roundIndex--;	
					if (roundIndex == 9) {
						quitToMainMenu();
						return;
					}
					Game.screenManager.switchTo(Game.screens[2]);
				}
				return;
			}
			break;

		case 17:
			if (messageOpen) {
				// By precedence, 0x20000 closes the hint at once, while 0x1000 does so only when
				// promptTimer >= 0, that is 2000 ms after the hint opened at -2000.
				if ((keys & 0x20000) != 0 || (keys & 0x1000) != 0 && promptTimer >= 0) {
					messageOpen = false;
					state = 14;
					promptTimer = 0;
				}
				return;
			}
			break;

		case 18:
			if (dialogOpen) {
				// Same rule for the hint dialog; closing it restores the clock and returns to the
				// fight.
				if ((keys & 0x20000) != 0 || (keys & 0x1000) != 0 && promptTimer >= 0) {
					dialogOpen = false;
					state = 2;
					promptTimer = 0;
					super.elapsed = savedTime;
				}
				return;
			}
			break;

		default:
			break;
		}

		// Pauses from the intro, fighting and lesson states 0, 2, 12, 13, 14 and 15; in a network
		// match this leaves the match instead. From state 3 it resumes.
		if ((keys & 0x40000) != 0) {
			if (state != 3 && state==2
					|| state == 0 || state == 14 || state == 12 || state==13 || state==15) {
				// Pause game and show pause menu
				returnState = state; state = 3; this.menu.jumpTo(0,0);
				savedTime = super.elapsed;
				savedFrozenElapsed=frozenElapsed;
				if (Game.mode==3) {
					quitToMainMenu();
					return;
				}
			} else if (state == 3) {
				state = returnState;
				super.elapsed = savedTime;
				frozenElapsed=savedFrozenElapsed;
			}
		}
	}

	/**
	 * Keys released while paused sent no release event. After resuming, this compares the held
	 * bits and feeds releases for the back key (only while blocking and with no special running),
	 * the modifier and the action key.
	 */
	private void releaseHeldKeys() {
		// Release the keys that are no longer held
		if ((super.keyBits&0x2000) == 0 && player.blocking && !player.isInSpecial() && !opponent.isInSpecial()) {
			processKeyRelease(8192,player,0);
		}
		if ((super.keyBits&0x400) == 0) {
			processKeyRelease(1024,player,0);
		}
		if ((super.keyBits&0x1000) == 0) {
			processKeyRelease(4096,player,0);
		}
	}

	/**
	 * Release side of processInput. The back key (from lesson 7 on in training) steps back if
	 * released within 200 ms of holding it; a later release ends the block that tick raised after
	 * 200 ms.
	 */
	private void processKeyRelease(int keys,Agent player,int playerIndex) {

		// Quick press a button

		if ((keys & 0x2000) != 0
				&& (Game.mode != 4 || roundIndex >= 7)
				) {
			if (holdTimers[playerIndex] <= 200) {
				holdTimers[playerIndex] = 0;
				if (player.canBackAway() && !player.stepBack(false)) player.updateFailMaskAndCooldown();
				} else {
					holdTimers[playerIndex] = 0;
					player.unblock();
					player.enterIdle();
				}
		}

		// Releasing action or modifier during a charge (states 11, 12) fires the power attack if
		// its animation reached the end frame, or else returns to idle. Either way both keys are
		// disarmed and the charge resets, and the modifier also drops the combo.
		if ((keys & 0x1000) != 0) {
			if (player.state==11 || player.state==12) {
				if (player.isAtEndFrame()) player.releasePowerAttack();
				else player.enterIdle();
			}
			// cancel flags
			modifierArmed[playerIndex] = false;
			actionArmed[playerIndex] = false;
			actionTimers[playerIndex] = 0;
		}

		if ((keys & 0x400) != 0) {
			if (player.state==11 || player.state==12) {
				if (player.isAtEndFrame()) player.releasePowerAttack();
				else player.enterIdle();
			}
			modifierArmed[playerIndex] = false;
			actionArmed[playerIndex] = false;
			actionTimers[playerIndex] = 0;
			comboCounts[playerIndex] = 0;
		}
	}

	/**
	 * Release handling in states 2 and 14 only. The network client sends [4, keys] and mirrors the
	 * release, except during its own special unless the key is the modifier; the server and
	 * offline play apply it directly.
	 */
	public final void onKeyReleased(int keys) {

		if (keys == 2048) {
			keys = 1024;
		}

		if (state == 2 || state==14) {

			// Network mode?
			if (Game.mode == 3) {
				if (Network.isServerMode()) {
					processKeyRelease(keys,player,0);
					return;
				}
				// Send current keypad to remote system
				if (!player.isInSpecial() || keys==1024) {
					try {
						sendWriter.writeByte(4);
						sendWriter.writeInt(keys);
						sendWriter.flush();
						Network.send(sendBuffer.toByteArray());
						sendBuffer.reset();
						clearFlags(keys);
						return;
					} catch (Exception e) {
						e.printStackTrace();	
						return;
					}
				}

			} else {
				processKeyRelease(keys, player, 0);
			}

		}

	}

	/**
	 * In a network match any state change notice leaves the match.
	 */
	public final void onStateChanged(long clearFlags) {	
		if (Game.mode == 3) quitToMainMenu();
	}

	/**
	 * Picks between scripted paths and a chase camera on each call. The path branch is taken
	 * whenever the state is outside the fight, round-end, tally and lesson states, or when a path
	 * or a fighter's run is active and no one has won the round. Path keys are local to
	 * pathTransform and mapped to world space each frame; otherwise the chase camera eases toward
	 * goals taken from the fighters' positions.
	 */
	private void updateCameras() {
		// Camera automation

		if (Game.mode != 3 && (player.cameraCue() || opponent.cameraCue())) {
			// Outside mode 3, a camera cue from either fighter moves on to the next pair of paths.
			pathIndex++;

			cameraPaths[pathIndex].start(0);
			targetPaths[pathIndex].start(0);
		}

		if (state!=2 && state!=1 && state!=10 && state!=14 && state!=13 && state!=12
				|| (cameraPaths[pathIndex].isRunning() || player.running || opponent.running) 
				&& !player.wonRound && !opponent.wonRound) {
			if (cameraPaths[pathIndex].isRunning() && (state==2 || state==0 || state==6 || state==11 
					|| state==14 || state==13 || state==12)) {
				cameraPaths[pathIndex].advance((int) super.delta, (byte) 0);
				targetPaths[pathIndex].advance((int)super.delta, (byte) 0);

				// Path positions are read as local to pathTransform and rewritten in world space;
				// transformed is then reused as the output for the camera.
				Vector3D2 result = new Vector3D2();
				Vector3D2 position = new Vector3D2(cameraTarget.getX(),cameraTarget.getY(), cameraTarget.getZ());
				Vector3D2 transformed = pathTransform.transformVector(position, result);
				cameraTarget.setPosition(transformed);

				position.set(camera.getX(),camera.getY(), camera.getZ());
				camera.setPosition(pathTransform.transformVector(position, transformed));
			}
		} else {
			// Target

			Vector3D2 playerToOpponent = opponent.getPlace().difference(player.getPlace(), new Vector3D2());
			// Vectors use 12-bit fixed point, where 4096 is 1.0, so side*500>>12 moves 500 units
			// along the unit side vector.
			int distance = playerToOpponent.length();
			Vector3D2 side = playerToOpponent.cross(new Vector3D2(0,4096,0),new Vector3D2());
			side.normalize();

			Vector3D2 target = new Vector3D2();
			Vector3D2 cameraGoal = new Vector3D2();
			// After a round win the camera looks at the winner from 500 units to the side of the
			// point halfway between the fighters. During play it looks at that midpoint from twice
			// the fighters' separation.
			if (player.wonRound && !opponent.isDead()) {
				target.set(player.getPlaceX(),200,player.getPlaceZ());
				cameraGoal.set(player.getPlaceX()+playerToOpponent.x/2+(side.x*500>>12),200,
						player.getPlaceZ()+(side.z*500>>12));
			} else if (opponent.wonRound && !player.isDead()) {
				target.set(opponent.getPlaceX(),200,opponent.getPlaceZ());
				cameraGoal.set(player.getPlaceX()+playerToOpponent.x/2+(side.x*500>>12),200,
						player.getPlaceZ()+(side.z*500>>12));
			} else {
				target.set(player.getPlaceX()+playerToOpponent.x/2,200,player.getPlaceZ()+playerToOpponent.z/2);
				cameraGoal.set(target.x+(side.x*distance*2>>12),200,
						target.z+(side.z*distance*2>>12));
			}
			// The camera goal is clamped to the square from -2200 to 2200 in x and z.
			if (cameraGoal.z<-2200) cameraGoal.z=-2200; if (cameraGoal.z>2200) cameraGoal.z=2200;
			if (cameraGoal.x<-2200) cameraGoal.x=-2200; if (cameraGoal.x>2200) cameraGoal.x=2200;
			// playerToOpponent is reused as the output and no longer holds the fighters' offset
			// after this.
			Vector3D2 toTarget = target.difference(cameraTarget.getTranslationCopy(),playerToOpponent);
			int targetDistance = toTarget.length();
			toTarget.normalize();
			
			if (!player.wonRound && !opponent.wonRound) {
				// Moves an eighth of the remaining distance per call during play, or a fortieth
				// after a win: 800 units away gives a 100-unit step.
				cameraTarget.moveTo(cameraTarget.getX()+(toTarget.x*targetDistance/8>>12),200,
						cameraTarget.getZ()+(toTarget.z*targetDistance/8>>12));
			} else {
				cameraTarget.moveTo(cameraTarget.getX()+(toTarget.x*targetDistance/40>>12),200,
						cameraTarget.getZ()+(toTarget.z*targetDistance/40>>12));
			}

			// toTarget is likewise reused as the output here.
			Vector3D2 toGoal = cameraGoal.difference(camera.getTranslationCopy(),toTarget);
			int goalDistance = toGoal.length();
			toGoal.normalize();
			if (!player.wonRound && !opponent.wonRound) {
				camera.moveTo(camera.getX()+(toGoal.x*goalDistance/8>>12),200,
						camera.getZ()+(toGoal.z*goalDistance/8>>12));
				return;
			}
			camera.moveTo(camera.getX()+(toGoal.x*goalDistance/40>>12),200,
					camera.getZ()+(toGoal.z*goalDistance/40>>12));
		}
	}

	/**
	 * Resets per-round input and fade, sets the sides (swapped on the network client), rebuilds
	 * the AI, starts the intro camera path, resets both fighters and starts a 3000 ms intro in
	 * state 0.
	 */
	private void startRound() {
		modifierArmed[0] = false;
		actionArmed[0] = false;
		modifierArmed[1] = false;
		actionArmed[1] = false;
		holdTimers[0] = 0;
		holdTimers[1] = 0;
		fadeAlpha = 0;

		// Initial sides

		player.setSide(0);
		opponent.setSide(1);
		if (Game.mode == 3 && !Network.isServerMode()) {
			opponent.setSide(0);
			player.setSide(1);
		}

		// AI initialization

		int aiLevel = Game.stage;
		// AI level follows the stage up to 4; versus always uses 2.
		if (aiLevel > 4) aiLevel = 4;
		if (Game.mode == 2) aiLevel = 2;

		if (Game.mode != 3) {
			ai = null;
			ai = new Beam(Game.difficulty, aiLevel);
			ai.setFighters(opponent, player);
		}

		// Perspective point

		pathIndex = 27;
		// Path 27 is the intro sweep, placed relative to the player's transform.
		cameraPaths[pathIndex].start(0);
		targetPaths[pathIndex].start(0);

		pathTransform = player.getWorldTransform();

		player.resetRound();
		// Survival health carries over from round to round.
		if (Game.mode == 1) player.setHealth(Game.carriedHealth); // health is carried over

		opponent.resetRound();
		roundIndex++;

		// Maximum time

		roundTimer = Game.timeLimits[Game.timeLimitIndex];
		// Network and training rounds use the untimed limit.
		if (Game.mode == 3 || Game.mode==4) roundTimer = Game.timeLimits[Game.infiniteTimeIndex];

		introTimer = 3000; subTimer = 5000; state = 0; promptTimer = 0;
		playing = true;
		opponentFamePart=0; playerFamePart=0;

		// Skipped while resetPending is set, so init can still restore the saved slot after this.
		if (!Game.resetPending && Game.mode != 2 && Game.mode != 3) saveResumeState();

		// Sound 14 plays only on the first round.
		if ( Game.musicVolume != 0 && roundIndex == 1 ) Game.sfx.playSound(14); 

	}

	/**
	 * Ends a survival run in state 9. roundIndex - 1 is the number of rounds won, since startRound
	 * already counted the lost one. A longer run replaces the record; an equal run only raises its
	 * stored score.
	 */
	private void recordScore() {
		roundOver = true;
		state = 9;
		
		// Compares the new result with the historic

		if ( roundIndex - 1 > Game.survivalRecords[Game.playerFighter][0] ) {
			Game.survivalRecords[Game.playerFighter][0] = roundIndex - 1;
			Game.survivalRecords[Game.playerFighter][1] = Game.score;
			Game.saveRecords();
		} else if ( ( roundIndex - 1 == Game.survivalRecords[Game.playerFighter][0] ) && ( Game.survivalRecords[Game.playerFighter][1] < Game.score ) ) {
			Game.survivalRecords[Game.playerFighter][1] = Game.score;
			Game.saveRecords();
		}
	}

	/**
	 * Records a cleared level and opens the summary. For each difficulty d, records[fighter] holds
	 * the best score at index 2d and the best rank at 2d+1. Rank is 1 below 500 points, 2 below
	 * 750 and 3 otherwise, so 600 points gives rank 2. It also unlocks levels and tiers and saves
	 * when anything changed.
	 */
	private void finishLevel() {
		// Save progress
		pageState = 0;
		try {
			roundOver = true;

			boolean save = false;
			// Can records be updated?
			if ( Game.score > Game.records[Game.playerFighter][Game.difficulty*2] )
			{
				Game.records[Game.playerFighter][Game.difficulty*2] = Game.score; save = true;
				newRecord = true;
			} else
			{
				newRecord = false;
			}

			// A first clear on difficulty 0 unlocks the next level, up to fighterNames.length - 3;
			// when nothing new unlocks below 7, a hint is flagged.
			if ( Game.records[Game.playerFighter][1] == 0 )
			{
				int prev = Game.unlockedLevel;
				if ( Game.unlockedLevel < Game.fighterNames.length - 3 ) Game.unlockedLevel++; // next level
				if ( prev == Game.unlockedLevel && Game.unlockedLevel < 7)
				{
					Game.hintPending = true;
				}
			}

			// On a first difficulty 1 clear, level 7 unlocks once every other fighter below
			// fighterNames.length - 3 has a difficulty 1 rank; at level 7, a clear with fighter 7
			// unlocks the next level.
			if ( Game.difficulty == 1 
					&& Game.records[Game.playerFighter][3] == 0)
			{
				boolean othersRankedOnDifficulty1 = true;
				if (Game.unlockedLevel < 7)
				{
					for (int i = 0; i < Game.fighterNames.length-3; i++)
					{
						if (i != Game.playerFighter) othersRankedOnDifficulty1 = othersRankedOnDifficulty1 && (Game.records[i][3] != 0);
					}
					if (othersRankedOnDifficulty1)
					{
						Game.unlockedLevel = 7;
					}
				}
				else if (Game.unlockedLevel == 7 && Game.playerFighter == 7)
				{
					Game.unlockedLevel++;
				}

			} 

			// Rating

			if ( Game.score >= 0 )
			{
				if ( Game.score < 500 )
				{
					if ( Game.records[Game.playerFighter][Game.difficulty*2+1] < 1 )
					{
						Game.records[Game.playerFighter][Game.difficulty*2+1] = 1;
						save = true; 
					}
					rankIndex = 1;
				} else if ( Game.score < 750 )
				{
					if ( Game.records[Game.playerFighter][Game.difficulty*2+1] < 2 )
					{
						Game.records[Game.playerFighter][Game.difficulty*2+1] = 2;
						save = true; 
					}
					rankIndex = 2;
				} else
				{
					if ( Game.records[Game.playerFighter][Game.difficulty*2+1] < 3 )
					{
						Game.records[Game.playerFighter][Game.difficulty*2+1] = 3;
						save = true; 
					}
					rankIndex = 3;
				}
			}

			// Handbook	

			if (Game.tier == 0)
			{
				// Tier 1 needs a difficulty 0 rank for every fighter below fighterNames.length -
				// 2; tier 2 needs a difficulty 1 rank for every fighter.
				boolean allRankedOnDifficulty0 = true;
				for (int i = 0; allRankedOnDifficulty0 && i < Game.fighterNames.length-2; i++)
				{
					if ( Game.records[i][1] == 0 ) allRankedOnDifficulty0 = false;
				}
				if (allRankedOnDifficulty0)
				{
					Game.hintPending = false; Game.tier = 1; save = true;
				}
			} else if (Game.tier < 2)
			{
				boolean allRankedOnDifficulty1 = true;
				for (int i = 0; allRankedOnDifficulty1 && i < Game.fighterNames.length; i++)
				{
					if ( Game.records[i][3] == 0 ) allRankedOnDifficulty1 = false;
				}
				if (allRankedOnDifficulty1)
				{
					Game.tier = 2; save = true;
				}
			}

			if ( save ) Game.saveRecords();

			// Display level summary

			state = 8;
			camera.moveTo(0, 100, 500);
			cameraTarget.moveTo(0, 400, 0);
			// Facing angle on the summary stage for each player fighter.
			int[] summaryAngles = new int[] { -250 , -512 , -800 , -800 , -800 , -800 , -512 , -512 , -800 };
			player.placeAt(0, 0, 0, summaryAngles[Game.playerFighter]);
			player.resetRound();
			player.taunt();
			summaryConfetti = new SnowEffect(Game.screenWidth, Game.screenHeight, 100, true);
			switch (Game.playerFighter) {
			case 0: title = Strings.getString(184).toUpperCase()+"\n\n"+Strings.getString(80); break;
			case 1: title = Strings.getString(184).toUpperCase()+"\n\n"+Strings.getString(77); break;
			case 2: title = Strings.getString(184).toUpperCase()+"\n\n"+Strings.getString(78); break;
			case 3: title = Strings.getString(184).toUpperCase()+"\n\n"+Strings.getString(79); break;
			case 4: title = Strings.getString(184).toUpperCase()+"\n\n"+Strings.getString(81); break;
			case 5: title = Strings.getString(184).toUpperCase()+"\n\n"+Strings.getString(82); break;
			case 6: title = Strings.getString(184).toUpperCase()+"\n\n"+Strings.getString(76); break;
			case 7: title = Strings.getString(184).toUpperCase()+"\n\n"+Strings.getString(74); break;
			case 8: title = Strings.getString(184).toUpperCase()+"\n\n"+Strings.getString(75); break;
			default: break;
			}
			TextRenderer.setFont((byte)0);
			// The title is wrapped to screen width minus 16 and paged 4 rows at a time.
			pageLines = TextRenderer.wrap(title, Game.screenWidth-16);
			rowsPerPage = 4;
			subTimer = 0; pageStart = 0;
			pageDone = false;

			if ( Game.musicVolume != 0 )
			{
				Game.sfx.stopAll();
				Game.sfx.playMusicOnce(19);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Cutscene frames 11-16, played with mode byte 1.
	 */
	private void playCondemned() {
		if (cutscene!=null) {
			cutscene.setRange(11, 16);
			cutscene.play((byte) 1);
		}
	}


	/**
	 * Cutscene frames 17-22, with sound 14 when music is on.
	 */
	private void playSpared() {
		if (cutscene!=null) {
			cutscene.setRange(17, 22);
			cutscene.play((byte) 1);
		}
		if (Game.musicVolume != 0 ) Game.sfx.playSound(14);
	}


	/**
	 * Lays the player down and stands the opponent over it at z 400, with angles 0 and 2048.
	 */
	private void prepareActors() {
		player.setSide(0);
		player.placeAt(player.getX(),0, 400, 0);
		opponent.setSide(1);
		opponent.placeAt(opponent.getX(),0, 400, 2048);
		player.poseLyingDown();
		opponent.resetPose();
	}


	/**
	 * Enters judgement (state 7). countDuration = mercyPrice*1000/30, so 150 points take 5000 ms;
	 * stateTimer starts full and counts down while the score drains. The camera starts high at y
	 * 1200, and tick lowers it by cameraDescent.
	 */
	private void startJudgement() {
		prepareActors();
		state = 7;
		switch (Game.difficulty) {
		case 0: mercyPrice = 150; break;
		case 1: mercyPrice = 150; break;
		case 2: mercyPrice = 200; break;
		default: break;
		}
		shownFame = mercyPrice;
		countDuration = mercyPrice * 1000 / 30; stateTimer = countDuration;
		if (cameraDescent==null) cameraDescent = new RangeTracker(0, 500);
		cameraDescent.decrease(100000);
		cameraTarget.moveTo(0, 200, 0);
		camera.moveTo(0, 1200, -1600);
	}


	/**
	 * Starts the fame tally (state 10) from the current score.
	 */
	private void endRound() {
		// Save fame, it will be advanced over time for an animation effect

		savedFame = player.fame;

		state = 10;
		shownFame = Game.score;
		countDuration = (pendingFame) *1000 / 30;
		stateTimer = 0;
	}


	/**
	 * Spared: path 28 plays around the player, who gets up, and state 11 switches to
	 * Game.screens[2] after 2500 ms.
	 */
	private void startSpared() {
		state = 11;
		fadeTimer = 0;
		pathIndex = 28;
		cameraPaths[pathIndex].start(0);
		targetPaths[pathIndex].start(0);

		pathTransform = player.getWorldTransform();

		player.stop();
		player.getUp();
	}


	/**
	 * Ends the match with one of six random messages (strings 198 to 203) and a suffix chosen by
	 * the message index; state 6 then runs the fades.
	 */
	private void showRandomMessage() {
		roundOver = true;
		state = 6;
		fadeTimer = 0;
		pathIndex = 29;
		cameraPaths[pathIndex].start(0);
		targetPaths[pathIndex].start(0);
		player.stop();
		opponent.stop();

		pathTransform = player.getWorldTransform();

		player.getUp();
		opponent.startFinishingAttack();

		int msg = Game.random.nextInt(6);
		endingLines = TextRenderer.wrap(Strings.getString(198+msg), Game.screenWidth-3);
		switch (msg) {
		case 3: endingSuffix="-"+Strings.getString(207)+"-"; break;
		case 5: endingSuffix="-"+Strings.getString(209)+"-"; break;
		default: endingSuffix="-"+Strings.getString(208)+"-"; break;
		}
	}

	/**
	 * Turns one-shot flags from the fighters into arena marks and clears each flag so the mark is
	 * added once.
	 */
	private void addArenaEffects() {
		if (opponent.lostMatch) {
			arena.addEffect(opponent.getDeathSpotX(), opponent.getDeathSpotZ());
			opponent.clearLostMatch();
		}
		if (player.knockedDown) {
			arena.addGroundMark(player.getX(), player.getZ());
			player.clearKnockedDown();
		}
		if (opponent.knockedDown) {
			arena.addGroundMark(opponent.getX(), opponent.getZ());
			opponent.clearKnockedDown();
		}
	}

	/**
	 * Replays one state code from a remote fighter's history on the local copy, passing remote =
	 * true to the move calls; -1 means no change. Codes 31 and 32, and code 1 ending state 30 for
	 * kind 4, also end the run freeze by restoring elapsed from frozenElapsed. Codes without a
	 * case are set directly after processState.
	 */
	private void applyRemoteState(Agent player,Agent opponent,int newState,boolean forced) {	
		if (newState==-1) {
			return;
		}
		switch (newState) {
		case 1:
			if (player.state == 30 && player.kind==4) {
				super.elapsed = frozenElapsed;
				frozenElapsed = 0;	
				player.finishRun();
				player.state = 0;
				player.setState(newState);
			}
			if (player.state == 34) player.unblock();
			player.processState();
			player.enterIdle();
			return;
		case 4:
			player.attack(false,true,forced);
			return;
		case 11:
			player.startPowerAttack( true, forced);
			return;
		case 13:
			player.processState();
			player.releasePowerAttack();
			return;
		case 15:
			player.processState();
			player.setState(newState);			
			player.playActionSound(2,player,player.opponent);
			return;
		case 16:
			player.kick(true,forced);
			return;
		case 17:	
		case 18:
		case 19:
		case 29:
			player.onHit(opponent.state,opponent.kind);
			return;
		case 20:
			player.circleRight(true);
			return;
		case 21:
			player.circleLeft(true);
			return;
		case 22:
			player.stepForward(true);
			return;
		case 23:
			player.stepBack(true);
			return;
		case 26: 
			player.attack(true,true,forced);
			return;
		case 27:
			player.stepBack(true);
			return;
		case 30:
			player.startSpecial(true);
			
			pathTransform = player.getWorldTransform();
			pathIndex = player.kind * 3;
			cameraPaths[pathIndex].start(0);
			targetPaths[pathIndex].start(0);
			return;
		case 31:
		case 32:
			super.elapsed = frozenElapsed;
			frozenElapsed = 0;	
			player.finishRun();
			player.state = 0;
			player.setState(newState);
			return;
		case 34:
			player.block();
			return;
		default:
			player.processState();
			player.setState(newState);
			break;
		}
	}

	/**
	 * One frame: camera update, the state step, network packets in mode 3, then fighter ticks,
	 * turn queuing and camera and view updates. States that return early, such as the pause menu,
	 * skip everything after the state step.
	 */
	public final void tick() {

		updateCameras();

		switch ( state ) {

		// Intro screen (READY)

		case 0:
			introTimer -= super.delta;
			// When the intro ends, play starts; in training the lesson text opens instead (state
			// 12), with the extra opening page in lesson 1.
			if ( introTimer < 0 ) {
				state = 2;
				if (Game.mode==4) {
					if (roundIndex==1) tutorialStep=-1;
					loadTutorialText();
				}
			}
			break;

			// Round end screen

		case 1:

			player.tick( super.delta );
			if (Game.mode != 3 && !aiPaused) ai.update(super.delta);
			opponent.tick( super.delta );
			updateCameras();
			addArenaEffects();
			subTimer -= super.delta;
			// subTimer starts at 5000 in startRound, so results are decided 5000 ms after the
			// round ends.
			if ( subTimer < 0 )
			{
				// Match not yet decided: a network match restarts at once, a player round win goes
				// to the tally, and otherwise the next round waits for the arena effect. Survival
				// decrements roundIndex so a replayed round is not counted twice.
				if ( player.wins < winsNeeded && opponent.wins < winsNeeded )
				{
					// Network match

					if (Game.mode == 3) {
						startRound();
						updateCameras();
						return;
					}

					if (player.wonRound) {
						endRound();
						break;
					}
					if (!arena.isEffectPlaying()) {
						if (Game.mode == 1) roundIndex--;

						// Restart scene

						startRound();
						updateCameras();
					}
					break;
				}
				// Match decided. In the campaign a win goes to the tally and a loss to the 9999 ms
				// judgement countdown; in survival a win goes to the tally and a loss is recorded;
				// other modes go back to fighter select.
				switch ( Game.mode )
				{
				case 0:
					if ( player.wins >= winsNeeded ) {
						endRound();
						break;
					}
					state = 5; stateTimer = 9999;
					break;

				case 1:
					if ( player.wins >= winsNeeded ) {
						endRound();
						break;
					}
					recordScore();
					break;

				default:
					returnToFighterSelect();
					break;
				}
			}
			break;

		case 14:

			// Idle time in the lesson, used for the hint below.
			promptTimer += super.delta;

			if ( messageOpen ) {
				roundTimer -= super.delta;
				return;
			}

			// The lesson opponent is nearly beaten, so a restart is offered; roundTimer becomes
			// 102000 to time the key lock in onKeyPressed.
			if ( opponent.health <= 20 ) {
				messageOpen = true;
				TextRenderer.setFont((byte)0);
				messageBox.open(Strings.getString(155),false);
				roundTimer = 102000;
				return;
			}

			// Lesson goal reached?

			if ((player.historyMask&requiredFlags[roundIndex-1][0])==requiredFlags[roundIndex-1][0]
					&&
					(opponent.historyMask&requiredFlags[roundIndex-1][1])==requiredFlags[roundIndex-1][1]
							) 
			{
				// Lesson n is complete when the player's historyMask contains every bit of
				// requiredFlags[n-1][0] and the opponent's every bit of requiredFlags[n-1][1]; the
				// step-2 text then shows.
				player.enterIdle();
				state = 12;
				return;
			}

			// In lesson 8 the opponent attacks when the player's state 20 or 21 animation ends; in
			// lesson 7 it attacks whenever the player blocks.
			if (roundIndex==8 && (player.state == 20 || player.state == 21)
					&& player.figure.isAtEndFrame() && opponent.hasNoTurnsPending()) {
				opponent.attack(false, false, false);
			}
			if (roundIndex==7 && player.blocking) {
				opponent.attack(false, false, false);
			}

			// Show a hint if the player does nothing for a while

			if ( promptTimer >= 30000 && player.hasNoTurnsPending() && !player.isInSpecial()) {
				// After 30000 ms idle, hint string 160 + lesson - 1 opens and promptTimer -2000
				// delays dismissal by 2000 ms. When no hint opens, the code falls through into the
				// fighting logic.
				state = 17;
				messageOpen = true;
				TextRenderer.setFont((byte)0);
				messageBox.open(Strings.getString(160+roundIndex-1),false);
				promptTimer = -2000;
			}

		// Outside network play, the first fame level-up and the first win (opponent at 0 health,
		// or about to win on time) each open a one-time hint dialog, recorded in hintFlags bits 2
		// and 4, and pause the clocks like the pause menu does.
		case 2:
			if (Game.mode != 3 && (player.fameLevelUp && (Game.hintFlags & 2) == 0
					|| (opponent.health <= 0 || roundTimer - super.delta < 0L && Game.timeLimitIndex != Game.infiniteTimeIndex
					&& opponent.health < player.health) && (Game.hintFlags & 4) == 0)) {
				TextRenderer.setFont((byte)0);
				if (player.fameLevelUp && (Game.hintFlags & 2) == 0) {
					Game.hintFlags |= 2;
					dialog.body = Strings.getString(123);
					dialog.setTitle(Strings.getString(122));
					dialog.show();
					dialog.activate();
				} else {
					Game.hintFlags |= 4;
					dialog.body = Strings.getString(124);
					dialog.setTitle(Strings.getString(122));
					dialog.show();
					dialog.activate();
				}
				state = 18;
				dialogOpen = true;
				Game.saveRecords();
				promptTimer = -2000;
				savedTime = super.elapsed;
				savedFrozenElapsed = frozenElapsed;
				return;
			}

			if (Game.mode == 3 && !Network.isServerMode()) {
				// Sends the held keys to the remote system
				if (player.isRecovering() || player.frozen || opponent.isInSpecial() || player.isInSpecial()) {
					holdTimers[0] = 0;
					actionTimers[0] = 0;
					actionArmed[0] = false;
					modifierArmed[0] = false;						
				}
				try {
					if (!player.isInSpecial()) {
						if ((super.keyBits&0x2000)!=0 &&
								holdTimers[0] == 0 && comboCounts[0] == 0 
								&& !opponent.isInSpecial()
								&& (player.hasNoTurnsPending() || player.isTurning())) {
							updateInputFlags(8192,player);
							sendWriter.writeByte(3);
							sendWriter.writeInt(8192);
							sendWriter.flush();
							Network.send(sendBuffer.toByteArray());
							sendBuffer.reset();
						}
						if ((super.keyBits&0x400)!=0 && !modifierArmed[0] && !opponent.isInSpecial()) {
							updateInputFlags(1024,player);
							sendWriter.writeByte(3);
							sendWriter.writeInt(1024);
							sendWriter.flush();
							Network.send(sendBuffer.toByteArray());
							sendBuffer.reset();
						}
						if ((super.keyBits&0x1000)!=0 && !actionArmed[0] && !opponent.isInSpecial()
								&& (player.hasNoTurnsPending() || player.isTurning())) 
						{
							updateInputFlags(4096,player);
							sendWriter.writeByte(3);
							sendWriter.writeInt(4096);
							sendWriter.flush();
							Network.send(sendBuffer.toByteArray());
							sendBuffer.reset();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();	
				}
			} else {

				// Cancel the input of an actor that can't act

				if (player.isRecovering() || player.frozen || opponent.isInSpecial()) {
					// The player cannot act: drop its block and arming, and an opponent special
					// also returns most player states to idle.
					player.unblock();
					if (opponent.isInSpecial() && player.state != 1 && player.state != 18
							&& player.state != 29 && player.state != 14 && player.state != 34) {
						player.enterIdle();
					} else if (opponent.isInSpecial() && Game.mode!=3 && player.state == 34) {
						player.enterIdle();
					}
					holdTimers[0] = 0;
					actionTimers[0] = 0;
					actionArmed[0] = false;
					modifierArmed[0] = false;
				}
				if (opponent.isRecovering() || opponent.frozen || player.isInSpecial()) {
					opponent.unblock();
					holdTimers[1] = 0;
					actionTimers[1] = 0;
					actionArmed[1] = false;
					modifierArmed[1] = false;
				}

				// Repeat the held keys
				if ((super.keyBits&0x2000)!=0 &&
						holdTimers[0] == 0 && comboCounts[0] == 0 
						&& !opponent.isInSpecial()
						&& (player.hasNoTurnsPending() || player.isTurning())) {
					// Keys still held replay as repeated presses once their flags are clear, so
					// holding 0x400 re-arms after a cancel.
					processInput(8192, player, 0, false, true);
				}
				if ((super.keyBits&0x400)!=0 && !modifierArmed[0] && !opponent.isInSpecial()
						&& (player.hasNoTurnsPending() || player.isTurning())) {
					processInput(1024, player, 0, false, true);
				}
				if ((super.keyBits&0x1000)!=0 && !actionArmed[0] && !opponent.isInSpecial()
						&& (player.hasNoTurnsPending() || player.isTurning())) {
					processInput(4096, player, 0, false, true);
				}
				// Update current combos
				for (int i = 0; i < 2; i++) {
					// A combo expires 300 ms after its last matching key; a hold longer than 200
					// ms raises a block.
					if (comboCounts[i] > 0 ) {
						comboTimers[i] += super.delta;
					}
					if (comboTimers[i] > 300) {
						comboCounts[i] = 0;
						comboTimers[i] = 0;
					}
					if (holdTimers[i] > 0) {
						holdTimers[i] += super.delta;
						if (holdTimers[i] > 200) {
							if (i == 0) {
								if (!player.blocking) player.block();
							} else if (i == 1 && !opponent.blocking) {
								opponent.block();	
							}	
						}
					}
				}
			}

			// Time runs only with a limit set, outside network play and while both fighters are
			// alive.
			if (!player.isDead() && !opponent.isDead() && Game.timeLimitIndex != Game.infiniteTimeIndex && Game.mode!=3){
				roundTimer -= super.delta;
			}

			// Round end, never in training. On time-out the healthier fighter wins and a tie makes
			// both lose; otherwise the survivor wins. A player win adds player.fame to
			// pendingFame.
			if ( ( roundTimer < 0 && Game.timeLimitIndex != Game.infiniteTimeIndex && Game.mode!=3
					|| player.isDead() || opponent.isDead() ) && Game.mode != 4)
			{
				if (roundTimer<0 && Game.timeLimitIndex != Game.infiniteTimeIndex && Game.mode!=3) {
					if (player.health<=opponent.health) {
						if (player.health==opponent.health) {
							opponent.markLoser();
							player.markLoser();
						} else {
							opponent.markWinner();
							player.markLoser();
						}
					} else {
						pendingFame += player.fame;
						player.markWinner();
						opponent.markLoser();
					}
				} else if (player.isDead()) {
					opponent.markWinner();
					player.markLoser();
				} else {
					pendingFame += player.fame;
					player.markWinner();
					opponent.markLoser();
				}
				state = 1;
				return;
			}

			addArenaEffects();

			// A charged action completes after its charge time

			for (int i = 0; i < 2; i++) {
				Agent fighter;
				if (i==0) fighter = player;
				else fighter = opponent;

				// With both keys armed the charge grows by delta; at the fighter's charge time it
				// is released (only by the server in network play) and the arming clears. States
				// 18 and 19 reset the charge.
				if (actionArmed[i] && modifierArmed[i]) {
					actionTimers[i] += super.delta;
					if (actionTimers[i] >= fighter.getChargeTime()) {
						if (Game.mode!=3 || Game.mode==3 && Network.isServerMode()) {
							fighter.releasePowerAttack();
						}
						actionArmed[i] = false;
						modifierArmed[i] = false;
						actionTimers[i] = 0;
					}
				}
				if (fighter.state == 18 || fighter.state == 19) {
					actionTimers[i] = 0;
				}
			}

			// AI update

			if (!aiPaused && Game.mode != 3) {
				// Training runs the AI only in lesson 7. A special the AI starts this frame
				// triggers its camera path.
				boolean wasInSpecial = opponent.isInSpecial();
				if (Game.mode != 4 || roundIndex == 7) {
					ai.update(super.delta);
				}
				if (!wasInSpecial && opponent.isInSpecial()) {
					pathTransform = opponent.getWorldTransform();
					pathIndex = opponent.kind * 3;
					cameraPaths[pathIndex].start(0);
					targetPaths[pathIndex].start(0);
				}
			}
			break;

			// Pause menu and hint dialog

		case 3:
		case 18:
			if (dialogOpen && dialog != null) {
				// Dialog scrolling: mask 0x8004 scrolls up and 0x10100 scrolls down.
				if ((super.keyBits & 0x8004) != 0) {
					dialog.scrollUp((int) super.delta);
				} else if ((super.keyBits & 0x10100) != 0) {
					dialog.scrollDown((int) super.delta);
				}
			}
			if (!messageOpen) {
				// The arrow animation cycles from 0 to 700 ms.
				arrowTimer += super.delta;
				if (arrowTimer > 700) {
					arrowTimer -= 700;
				}
			}
			if (state == 18) {
				promptTimer += super.delta;
				return;
			}
			return;

		case 5:
			stateTimer -= super.delta;
			if ( stateTimer < 0 ) {
				showRandomMessage();
				return;
			}
			break;

		case 6:
			if ( Game.mode != 3 && player.lostMatch) {
			      arena.addEffect(player.getX(), player.getZ());
			      player.clearLostMatch();
			}

			player.tick( super.delta );
			opponent.tick(super.delta);

			fadeTimer -= super.delta;
			// Red fade: while fadeTimer is below -6500, alpha rises by delta/3 (at least 1) per
			// frame. At 255 the screen is covered and fadeTimer restarts at 0.
			if (!fadeDone && fadeTimer < -6500) {
				fadeAlpha += Math.max(super.delta/3L,1L);
				if (fadeAlpha > 255) {
					fadeAlpha = 255;
				}
				for ( int i = 0; i < overlayTile.length ; i++ ) {
					overlayTile[i] = (fadeAlpha<<24)+0x00960000+0x00000000+0x00000000;
				}
				if (fadeAlpha>=255) {
					fadeDone = true; fadeTimer = 0;
				}					
				break;
			}
			// Black phase: alpha falls to reveal the message while fadeTimer >= -3500, then rises
			// again, and at 255 the match ends.
			if (fadeDone) {
				if (fadeTimer >= -3500) {
					fadeAlpha -= Math.max(super.delta/3L,1L);
					if (fadeAlpha<0) {
						fadeAlpha = 0;	
					}
				} else {
					fadeAlpha += Math.max(super.delta/3L,1L);
					if (fadeAlpha > 255) {
						fadeAlpha = 255;
					}
				}
				for ( int i = 0; i < overlayTile.length ; i++ ) {
					overlayTile[i] = fadeAlpha<<24;
				}
				if (fadeAlpha >= 255) {
					introTimer = 0;
					quitToMainMenu();
				}
			}
			break;

		case 7:

			// First the camera drops 500 units, then the judgement opening plays, or the condemned
			// part when there is no score.
			if (cameraDescent.value < 500)
			{
				cameraDescent.increase((int) super.delta);
				camera.moveTo(0, 1200-cameraDescent.value, -1600);
				if (cameraDescent.value >= 500) {
					if (Game.score == 0) {
						playCondemned();	
						break;
					}
					cutscene.setRange(0, 10);
					cutscene.play((byte) 1);
				}
				break;
			}

			player.tick( super.delta );

			stateTimer -= super.delta;
			if ( stateTimer < 0 ) stateTimer = 0;
			// Drains mercyPrice from the score in step with time: shownFame =
			// mercyPrice*stateTimer/countDuration, and the drop since the last frame comes off the
			// score. With 150 over 5000 ms, 4000 ms left shows 120, with 30 taken. If the score
			// runs out, shownFame keeps the unpaid part and the condemned cutscene plays; once
			// shownFame reaches 0 the price is paid and the spared cutscene plays.
			if (Game.score > 0 && mercyPrice > 0) {
				int lastShownFame = shownFame;
				shownFame = mercyPrice * stateTimer / countDuration;
				int oldScore = Game.score;
				Game.score -= (lastShownFame - shownFame);
				if ( Game.score < 0 ) {
					shownFame = -Game.score; Game.score = 0;
				}

				if (oldScore > 0 && Game.score == 0) playCondemned();

				if ( shownFame <= 0 )
				{
					mercyPrice = 0;
					playSpared();	
				}
			} 
			break;

		case 8:

			subTimer += super.delta;
			// Plays sound 14 once, on the frame where subTimer crosses 5500.
			if (subTimer > 5500 && subTimer - super.delta <= 5500 && Game.musicVolume != 0) {
				Game.sfx.playSound(14);
			}

			// The player taunts at random on about one frame in ten, except in state 2.
			if ( player.state != 2 && Game.random.nextInt(10)==0) {
				player.taunt();
			}

			summaryConfetti.update(super.delta);

			break;

		case 10:

			opponent.tick(super.delta);
			updateCameras();

			stateTimer += super.delta;
			if ( stateTimer >= countDuration ) stateTimer = countDuration;

			// Tally: the fame bar drains from savedFame while shownFame rises from Game.score,
			// both by pendingFame*stateTimer/countDuration. With 90 fame over 3000 ms, 1500 ms in
			// moves 45.
			if (countDuration > 0) {
				player.setFame(savedFame-pendingFame*stateTimer/countDuration, false);
				player.improved=true;
				shownFame = Game.score+pendingFame*stateTimer/countDuration;
			}
			break;

		case 11:
			player.tick(super.delta);
			opponent.tick(super.delta);
			fadeTimer-=super.delta;
			// After 2500 ms of the spared fade the scene switches screens.
			if (fadeTimer <-2500) {
				phase = 10;
				Game.screenManager.switchTo(Game.screens[2]);
			}
			break;

		case 12:
			typeTimer+=super.delta;
			break;

		case 13:
			{
				boolean wasInSpecial = opponent.isInSpecial();				
				// Advances the scripted lesson demo; a special it starts gets its camera path.
				sceneProgress = ai.advanceScript(roundIndex, sceneProgress, super.delta);	
				if (!wasInSpecial && opponent.isInSpecial()) {
					pathTransform = opponent.getWorldTransform();
					pathIndex = opponent.kind * 3;
					cameraPaths[pathIndex].start(0);
					targetPaths[pathIndex].start(0);
				}
				if (sceneProgress==-1) {
					state=12;
				}
				break;
			}

		case 17:
			promptTimer += super.delta;
			break;

		default:
			break;
		}

		// Network receive. A disconnect leaves the match. The first byte gives the packet type: 3
		// key press and 4 key release for the opponent, 5 state sync, 6 the opponent's special
		// phase. A parse error drops the packet silently.
		if (Game.mode==3) {
			Network.poll();
			if (Network.isDisconnected()) {
				phase=10;
				quitToMainMenu();
				return;
			}
			byte packet[];
			if (Network.hasData() && (packet=Network.read())!=null) {
				receiveBuffer = new ByteArrayInputStream(packet);
				receiveReader = new DataInputStream(receiveBuffer);
				try {
					switch (receiveReader.readByte()) {
					case 3: 
						// Process keys of the remote player
						processInput(receiveReader.readInt(),opponent,1,true,false);
						break;
					case 4:
						processKeyRelease(receiveReader.readInt(),opponent,1);
						break;
					case 5:
						{
							// Type 5 layout: a boolean, a phase byte (-1 none) and a long counter.
							// Then, for the sender's player and then for its opponent: an int
							// history length in bytes (-1 none), that many bytes as (state,
							// forced) pairs, and an int fame. The sender's player is the local
							// opponent, which is why the roles are swapped.
							receiveReader.readBoolean();
							byte remotePhase = receiveReader.readByte();
							if (remotePhase != -1) {
								opponent.phase = remotePhase;
								pathIndex++;

								cameraPaths[pathIndex].start(0);
								targetPaths[pathIndex].start(0);
							}
							receiveReader.readLong();
							int historyLength = receiveReader.readInt();
							if (historyLength != -1) {
								for (int i = 0;i<historyLength;i+=2) {
									byte eventState = receiveReader.readByte(); 
									boolean forced = receiveReader.readByte() == 1;
									applyRemoteState(opponent,player,eventState,forced);
								}
							}
							int opponentFame = receiveReader.readInt();
							historyLength = receiveReader.readInt();
							if (historyLength != -1) {
								for (int i = 0;i<historyLength;i+=2) {
									byte eventState = receiveReader.readByte();
									boolean forced = receiveReader.readByte() == 1;
									applyRemoteState(player,opponent,eventState,forced);
								}
							}
							int playerFame = receiveReader.readInt();
							if (playerFame != player.fame) 
							{
								player.setFame(playerFame, false);
							}
							if (opponentFame != opponent.fame) 
							{
								opponent.setFame(opponentFame, false);
							}
							break;
						}
					case 6:
						opponent.phase = receiveReader.readByte();
						break;
					default:
						break;
					}
					receiveReader.close();
					receiveBuffer.close();
				} catch (Exception e) {
				}
			}
		}

		// Update match

		if (Game.mode == 3 && Network.isServerMode()) {
			syncNetworkState();

		} else if (Game.mode==3) {
			// Client: sends the phase packet once its special leaves phase 0 during this frame's
			// tick.
			boolean sendPhase = false;
			if (player.isInSpecial() && player.phase == 0) {
				sendPhase = true;
			}
			player.tick( super.delta );
			opponent.tick(super.delta);
			checkCameraCues();
			if (player.isInSpecial() && player.phase == 0) {
				sendPhase = false;
			}
			if (sendPhase) {
				try {
					sendWriter.writeByte(6);
					sendWriter.writeByte(player.phase);
					sendWriter.flush();
					Network.send(sendBuffer.toByteArray());
					sendBuffer.reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			player.tick( super.delta );
			opponent.tick(super.delta);
		}

		player.queueTurnsToFace();
		opponent.queueTurnsToFace();

		camera.update(false);

		viewManager.update(false);
	}

	/**
	 * The client follows only its own player's cues. The server also follows the opponent's, and
	 * flags its own so the next state packet passes the cue to the client.
	 */
	private void checkCameraCues() {
		if (Game.mode == 3) {
			boolean playerCued = player.cameraCue();
			boolean opponentCued = opponent.cameraCue(); 
			if (playerCued || Network.isServerMode() && opponentCued) {
				if (Network.isServerMode() && playerCued) {
					cameraCued = true;
				}
				pathIndex++;
				cameraPaths[pathIndex].start(0);
				targetPaths[pathIndex].start(0);
			}
		}
	}

	/**
	 * Server side: ticks both fighters, then sends a type 5 packet when there is a camera cue, a
	 * state change, a new state or a fame different from the last packet. Histories are cleared
	 * after sending, and the change flags every frame.
	 */
	private void syncNetworkState() {
		if (player.running) {
			hitStop = true;
		}

		player.tick( super.delta );
		opponent.tick(super.delta);

		checkCameraCues();

		hitStop&=!player.running;
		hitStop=false;

		int opponentFame = opponent.fame;
		int playerFame = player.fame;
		if (cameraCued || hitStop
				||
				player.stateChanged || opponent.stateChanged 
				|| 
				lastOpponentState!=opponent.state 
				|| 
				lastPlayerState!=player.state 
				||
				lastOpponentFame!=opponentFame
				||
				lastPlayerFame!=playerFame
				) {
			try {
				sendWriter.writeByte(5);
				if (hitStop) {
					sendWriter.writeBoolean(true);
					hitStop = false;	
				} else {
					sendWriter.writeBoolean(false);
				}
				if (cameraCued) {
					sendWriter.writeByte(player.phase);
				} else {
					sendWriter.writeByte(-1);	
				}
				sendWriter.writeLong(syncCounter);
				if (cameraCued) cameraCued = false;
				lastPlayerState = player.state;
				lastOpponentState = opponent.state;
				lastPlayerFame = playerFame;
				lastOpponentFame = opponentFame;
				// Length -1 tells the receiver that no history follows.
				if (!player.stateChanged) {
					writeCount++;
					sendWriter.writeInt(-1);	
				} else {
					sendWriter.writeInt(player.historyLen);
					for (int i = 0;i<player.historyLen;i++) {
						sendWriter.writeByte(player.history[i]);
					}
				}
				sendWriter.writeInt(lastPlayerFame);
				if (!opponent.stateChanged) {
					writeCount++;
					sendWriter.writeInt(-1);
				} else {
					sendWriter.writeInt(opponent.historyLen);
					for (int i = 0;i<opponent.historyLen;i++) {
						sendWriter.writeByte(opponent.history[i]);
					}
				}
				sendWriter.writeInt(lastOpponentFame);
				sendWriter.flush();
				player.clearHistory();
				opponent.clearHistory();
				syncCounter++;
				Network.send(sendBuffer.toByteArray());
				sendBuffer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		player.stateChanged = false;
		opponent.stateChanged = false;
		player.forced = false;
		opponent.forced = false;
	}

	/**
	 * Rows are 10 pixels tall and centred: 5 rows put the top 25 pixels above the middle.
	 */
	private void drawPauseMenu() {
		if (!messageOpen) {
			GameHud.drawFilterBackground();
		}
		TextRenderer.setFont((byte)0);
		if (!menu.isEmpty()) {
			int top = Game.screenHeight/2 - menu.getCount()*10/2;
			GameHud.drawPanelEdges(margin, top-8, Game.screenWidth-2*margin, Game.screenHeight-2*(top-8)-4);
			for (int i = 0; i < menu.getCount(); i++) {
				String label = menu.getItem(i).label();
				if (i == menu.getIndex()) {
					// The arrow offset goes 0..3..0: arrowTimer/116 gives 0..6, and values above 3
					// reflect to 6 - offset (4 gives 2, 6 gives 0).
					int offset = arrowTimer/116;
					if (offset > 2) {
						offset = 6 - offset;
					}
					GameHud.drawSideArrow(true, Game.screenWidth/2 - TextRenderer.width(label)/2 - offset, top + menu.getIndex()*10);
					TextRenderer.draw(label, Game.screenWidth >> 1, top + i*10, 12);
					GameHud.drawSideArrow(false, Game.screenWidth/2 + TextRenderer.width(label)/2 + offset, top + menu.getIndex()*10);
				} else {
					TextRenderer.draw(label, Game.screenWidth >> 1, top + i*10, 12);
				}
			}
		}
		// Option rows get a different left footer label.
		if (menu.getKind() == 0 && (menu.getIndex() == 1 || menu.getIndex() == 2)) {
			GameHud.drawFooterText(Strings.getString(44), "drawArrows()", Strings.getString(6));
		} else {
			GameHud.drawFooterText(Strings.getString(5), "drawArrows()", Strings.getString(6));
		}
		if (messageOpen) {
			GameHud.drawFilterBackground();
			messageBox.draw((int) super.delta);
			GameHud.drawFooterText(Strings.getString(5), "drawArrows()", Strings.getString(6));
		}
		if (dialogOpen) {
			if (dialog != null) {
				dialog.draw((int) super.delta);
			}
			GameHud.drawFooterText(null, "drawArrows()", Strings.getString(6));
		}
	}

	/**
	 * Render the display.
	 */

	public final void paint() {
		// Nothing is drawn until loading has finished.
		if (phase != 0) return;

		TextRenderer.setFont((byte)1);
		switch (state) {
		case 0:
			// The round banner shows in the first 1000 ms of the 3000 ms intro, and the second
			// banner (not in training) in the last 1000 ms.
			if ( introTimer > 2000 )
			{
				GameHud.drawFramedBox(margin, Game.screenHeight / 2
						- TextRenderer.lineHeight() / 2 - 4, Game.screenWidth
						- 2 * margin, TextRenderer.lineHeight()
						+ 8, 4653313, true);
				if (Game.mode==1) TextRenderer.draw(Strings.getString(112)+" "+roundIndex,
						(Game.screenWidth/2)-TextRenderer.width(Strings.getString(112)+" "+roundIndex)/2
						, (Game.screenHeight/2)-TextRenderer.lineHeight()/2);
				else if (Game.mode==4) TextRenderer.draw(Strings.getString(178)+" "+roundIndex,
						(Game.screenWidth/2)-TextRenderer.width(Strings.getString(178)+" "+roundIndex)/2
						, (Game.screenHeight/2)-TextRenderer.lineHeight()/2);
				else TextRenderer.draw(Strings.getString(116)+" "+roundIndex,
						(Game.screenWidth/2)-TextRenderer.width(Strings.getString(116)+" "+roundIndex)/2
						, (Game.screenHeight/2)-TextRenderer.lineHeight()/2);
			} else if ( introTimer <= 1000 && Game.mode!=4 )
			{
				GameHud.drawFramedBox(margin, Game.screenHeight / 2
						- TextRenderer.lineHeight() / 2 - 4, Game.screenWidth
						- 2 * margin, TextRenderer.lineHeight()
						+ 8, 4653313, true);
				TextRenderer.draw(Strings.getString(113),
						(Game.screenWidth/2)-TextRenderer.width(Strings.getString(113))/2
						, (Game.screenHeight/2)-TextRenderer.lineHeight()/2);
			}
			drawHud();
			GameHud.drawMenuArrow();
			break;

		case 1:
			// The result banner shows during the first 2500 ms of the 5000 ms round-end wait; a
			// lost match shows the blood image instead of a box.
			if ( subTimer > 2500 )
			{
				String message;

				if ( player.health == opponent.health )
				{
					GameHud.drawFramedBox(margin, Game.screenHeight / 2
							- TextRenderer.lineHeight() / 2 - 4, Game.screenWidth
							- 2 * margin, TextRenderer.lineHeight()
							+ 8, 4653313, true);
					message = Strings.getString(114);
				}
				else
				if ( player.wins >= winsNeeded )
				{
					GameHud.drawFramedBox(margin, Game.screenHeight / 2
							- TextRenderer.lineHeight() / 2 - 4, Game.screenWidth
							- 2 * margin, TextRenderer.lineHeight()
							+ 8, 4653313, true);
					message = Strings.getString(110);
				}
				else if ( opponent.wins >= winsNeeded )
				{
					Game.graphics.drawImage(bloodImage, Game.screenWidth/2-bloodImage.getWidth()/2,  Game.screenHeight/2-bloodImage.getHeight()/2-1, 0);
					message = Strings.getString(111);
				} else if (!player.isDead() && !opponent.isDead()) {
					GameHud.drawFramedBox(margin, Game.screenHeight / 2
							- TextRenderer.lineHeight() / 2 - 4, Game.screenWidth
							- 2 * margin, TextRenderer.lineHeight()
							+ 8, 4653313, true);
					message = Strings.getString(115);
				} else {
					message ="";
				}
				TextRenderer.draw(message, (Game.screenWidth) / 2- TextRenderer.width(message) / 2
						, Game.screenHeight / 2- TextRenderer.lineHeight() / 2);
			}
			drawHud();
			break;

		// Lesson states fall through: 14 adds the tutorial overlay and the title, 16 adds the
		// title, and both then draw like the fight.
		case 14:
			if (!player.isInSpecial() && !opponent.isInSpecial())
				GameHud.drawTutorial(roundIndex-1, (int)super.delta);

		case 16:
			drawLessonTitle();

		case 2:
			drawHud();

			if ( messageOpen )
			{
				GameHud.drawFilterBackground();
				if (messageBox!=null)
					messageBox.draw((int)super.delta);
			} else GameHud.drawMenuArrow();

			if ( Game.mode == 3 && showDebugStats )
			{
				Game.graphics.setColor(0xff, 0, 0);
				Game.graphics.drawString( "HP (p): " + player.health,  0, 30, 0 );
				Game.graphics.drawString( "HP (o): " + opponent.health,  0, 42, 0 );

				Game.graphics.drawString( "Fame (p): " + player.fame,  0, 62, 0 );
				Game.graphics.drawString( "Fame (o): " + opponent.fame,  0, 82, 0 );
			}

			break;

			// pause menu

		case 3:
			drawPauseMenu();
			break;

		case 5:
			TextRenderer.setFont((byte)1);
			if (TextRenderer.width(Strings.getString(109))>Game.screenWidth-2*margin-4) {
				GameHud.drawFramedBox(Game.screenWidth / 2-TextRenderer.width(Strings.getString(109))/2- 4, Game.screenHeight / 2
						- 2 * TextRenderer.lineHeight() / 2 - 4, TextRenderer.width(Strings.getString(109))+8, 2
						* TextRenderer.lineHeight() + 8, 4653313, true);
			} else GameHud.drawFramedBox(margin, Game.screenHeight / 2
					- 2 * TextRenderer.lineHeight() / 2 - 4, Game.screenWidth
					- 2 * margin, 2 * TextRenderer.lineHeight()
					+ 8, 4653313, true);
			TextRenderer.draw(Strings.getString(109),
					(Game.screenWidth)/2-TextRenderer.width(Strings.getString(109))/2
					,(Game.screenHeight)/2-TextRenderer.lineHeight()*1);
			// Seconds left with a leading zero: 9999 ms shows "09".
			TextRenderer.draw("0"+(stateTimer/1000),(Game.screenWidth)/2-TextRenderer.width("0"+(stateTimer/1000))/2
					,(Game.screenHeight)/2);
			GameHud.drawFooterText(Strings.getString(39), null, Strings.getString(40));
			break;

		case 6:
			if (fadeDone) {

				Game.graphics.setColor(0);
				Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				TextRenderer.setFont((byte)0);
				if (endingLines.length==1) {
					TextRenderer.drawLinesAligned(endingLines, Game.screenWidth/2,
							Game.screenHeight/2 - TextRenderer.lineHeight()/2*endingLines.length, (byte)0, 8);
					TextRenderer.draw(endingSuffix, 
							Game.screenWidth/2 - TextRenderer.width(endingLines[0])/2+
							TextRenderer.width(" "), Game.screenHeight/2 + TextRenderer.lineHeight()/2*(endingLines.length+1));
				} else {
					TextRenderer.drawLines(endingLines, 3,
							Game.screenHeight/2 - TextRenderer.lineHeight()/2*endingLines.length, (byte)0);
					TextRenderer.draw(" "+endingSuffix, 3, Game.screenHeight/2 + TextRenderer.lineHeight()/2*(endingLines.length+1));
				}
				drawTiledBackground();

				break;
			}

			if (fadeTimer < -6500) {
				drawTiledBackground();
			}
			break;

		case 7:
			TextRenderer.setFont((byte)0);
			GameHud.drawFramedBox(margin,4, Game.screenWidth
					- 2 * margin, 2 * TextRenderer.lineHeight()
					+ 8, 4653313, true);
			TextRenderer.draw(Strings.getString(104)+": ",
					(Game.screenWidth)/2-TextRenderer.width(Strings.getString(104)+": ")/2
					,5);
			GameHud.drawNumber(Game.score, Game.screenWidth/2+TextRenderer.width(Strings.getString(104)+": ")/2, 7);
			TextRenderer.draw(Strings.getString(105)+": ", 
					(Game.screenWidth)/2-TextRenderer.width(Strings.getString(105)+": ")/2
					,8+TextRenderer.lineHeight()-3);	
			GameHud.drawNumber(shownFame, Game.screenWidth/2+TextRenderer.width(Strings.getString(105)+": ")/2, 8+TextRenderer.lineHeight()-1);

			if ( Game.score <= 0 )
			{
				Game.graphics.drawImage( bloodImage, Game.screenWidth/2-bloodImage.getWidth()/2
						,  Game.screenHeight/2-bloodImage.getHeight()/2-1-Game.screenHeight/4+6, 0 );
				TextRenderer.setFont((byte)1);
				TextRenderer.draw(Strings.getString(106),
						(Game.screenWidth)/2-TextRenderer.width(Strings.getString(106))/2
						,(Game.screenHeight)/2-TextRenderer.lineHeight()/2-Game.screenHeight/4+6);
			} else if ( shownFame == 0 )
			{
				TextRenderer.setFont((byte)1);
				GameHud.drawFramedBox(margin, Game.screenHeight / 2
						- TextRenderer.lineHeight() / 2 - 4 -Game.screenHeight/4+6, Game.screenWidth
						- 2 * margin, TextRenderer.lineHeight()
						+ 8, 4653313, true);
				TextRenderer.draw(Strings.getString(107),
						(Game.screenWidth)/2-TextRenderer.width(Strings.getString(107))/2
						,(Game.screenHeight)/2-TextRenderer.lineHeight()/2-Game.screenHeight/4+6);
			}
			GameHud.drawFooterText(Strings.getString(5), null, null);
			break;

		case 8:
			TextRenderer.setFont((byte)0);

			// typewriter effect on the summary text
			visibleLines = new String[pageLines.length];
			// Typewriter: subTimer/50 characters are shared across the rows from pageStart, and
			// each row is cut to what is left. After 120 ms, 2 characters show.
			for (int i = 0;i<pageLines.length;i++) {
				visibleLines[i] = pageLines[i];
			}
			int count = subTimer/50;
			int charsBefore=0;
			for (int i = pageStart;i<visibleLines.length;i++) {
				if (count<visibleLines[i].length()+charsBefore) {
					visibleLines[i] = visibleLines[i].substring(0,count-charsBefore);
				}
				charsBefore+=visibleLines[i].length();
			}

			summaryConfetti.paint(Game.graphics);

			if (pageState==0) {
				GameHud.drawFramedBox(4, 4, Game.screenWidth-8, (TextRenderer.lineHeight()*(rowsPerPage+1))+4, 3081228, true);
				for ( int i = pageStart; i < visibleLines.length && i < pageStart + rowsPerPage; i++ ) {
					float padLines = 0;
					// A short last page is pushed down by half its empty rows: with 4 rows per
					// page, 6 lines and pageStart 4, (8 - 6)/2 gives 1 row.
					if ( pageStart + rowsPerPage > visibleLines.length ) padLines = (pageStart + rowsPerPage - visibleLines.length)/2;
					TextRenderer.draw(visibleLines[i], (Game.screenWidth)/2
							- TextRenderer.width(pageLines[i])/2, 8 + TextRenderer.lineHeight() * ( i - pageStart ) + (int)(TextRenderer.lineHeight()*padLines));
					if (!pageDone && (i == visibleLines.length-1 || i == pageStart + rowsPerPage - 1 ) && visibleLines[i].equals(pageLines[i])) {
						pageDone = true;
					}
				}
			} else if (pageState==1) {
				GameHud.drawFramedBox(4, 4, Game.screenWidth-8, (TextRenderer.lineHeight()*(rowsPerPage+1))+4, 3081228, true);
				TextRenderer.draw(Strings.getString(185)+": ",
						(Game.screenWidth)/2- TextRenderer.width(Strings.getString(185)+": ")/2
						-GameHud.digitsWidth(Game.score)/2											
						, 8+ TextRenderer.lineHeight());
				GameHud.drawNumber(Game.score, (Game.screenWidth)/2+ TextRenderer.width(Strings.getString(185)+": ")/2
						+GameHud.digitsWidth(Game.score)/2
						-GameHud.digitsWidth(Game.score)
						, 10+ TextRenderer.lineHeight());
				// The record message blinks every 500 ms.
				if (newRecord && System.currentTimeMillis()/500L%2L==0L) {
					TextRenderer.draw(Strings.getString(186).toUpperCase(),
							(Game.screenWidth)/2
							- TextRenderer.width(Strings.getString(186).toUpperCase())/2
							,8+5*TextRenderer.lineHeight()/2
							);	
				}
			} else {
				GameHud.drawFramedBox(4, 4, Game.screenWidth-8, (TextRenderer.lineHeight()*(rowsPerPage+1))+4, 3081228, true);
				String rankName = Strings.getString(92);
				if (rankIndex==2) rankName = Strings.getString(93);
				else if (rankIndex==3) rankName = Strings.getString(94);

				rankName = rankName.toUpperCase();

				// Rank label and name are centred on the wider of the two, with the emblem to the
				// right.
				int halfWidth = MathUtil.max(TextRenderer.width(Strings.getString(187)+": ")/2, TextRenderer.width(rankName)/2);
				if (TextRenderer.width(Strings.getString(187)+": ")<TextRenderer.width(rankName)) {
					int increase = TextRenderer.width(rankName) - TextRenderer.width(Strings.getString(187)+": ");
					TextRenderer.draw(Strings.getString(187)+": ",
							(Game.screenWidth)/2
							- halfWidth - victoryImages[0].getWidth()/2 - 2 + increase/2
							, 8+ TextRenderer.lineHeight());
					TextRenderer.draw(rankName,
							(Game.screenWidth)/2
							- halfWidth - victoryImages[0].getWidth()/2
							, 8+ 2*TextRenderer.lineHeight()+2);
				} else {
					int increase = TextRenderer.width(Strings.getString(187)+": ") - TextRenderer.width(rankName);
					TextRenderer.draw(Strings.getString(187)+": ",
							(Game.screenWidth)/2
							- halfWidth - victoryImages[0].getWidth()/2 - 2 
							, 8+ TextRenderer.lineHeight());
					TextRenderer.draw(rankName,
							(Game.screenWidth)/2
							- halfWidth - victoryImages[0].getWidth()/2 + increase/2
							, 8+ 2*TextRenderer.lineHeight()+2);
				}
				Game.graphics.drawImage(victoryImages[rankIndex-1], (Game.screenWidth)/2 + halfWidth + victoryImages[0].getWidth()/2 + 4 - victoryImages[0].getWidth(), 8+TextRenderer.lineHeight(), 0);
			}

			visibleLines = null;

			GameHud.drawFooterText(Strings.getString(5), null, null);		
			break;

		case 9:
			GameHud.drawFramedBox(margin, Game.screenHeight / 2
					- 2 * TextRenderer.lineHeight() / 2 - 4, Game.screenWidth
					- 2 * margin, 2 * TextRenderer.lineHeight()
					+ 8, 4653313, true);

			TextRenderer.draw(Strings.getString(106),
					(Game.screenWidth)/2-TextRenderer.width(Strings.getString(106))/2
					,(Game.screenHeight)/2-TextRenderer.lineHeight()*1);

			TextRenderer.setFont((byte)0);
			// Shows roundIndex - 1, the number of rounds won.
			TextRenderer.draw(Strings.getString(108)+": "+(roundIndex-1),
					(Game.screenWidth)/2-TextRenderer.width(Strings.getString(108)+": "+(roundIndex-1))/2
					,(Game.screenHeight)/2);

			GameHud.drawFooterText(Strings.getString(5), null, null);	

			break;

		case 10:
			TextRenderer.setFont((byte)0);
			GameHud.drawFramedBox(margin, Game.screenHeight / 2
					- TextRenderer.lineHeight() / 2 - 4, Game.screenWidth
					- 2 * margin, TextRenderer.lineHeight()
					+ 8, 4653313, true);
			TextRenderer.draw(Strings.getString(104)+": ",
					(Game.screenWidth)/2-TextRenderer.width(Strings.getString(104)+": ")/2-(0)
					,(Game.screenHeight)/2-TextRenderer.lineHeight()/2-3);

			GameHud.drawNumber(shownFame, Game.screenWidth/2+TextRenderer.width(Strings.getString(104)+": ")/2
					,(Game.screenHeight)/2-TextRenderer.lineHeight()/2-1+(0));

			GameHud.drawFooterText(Strings.getString(5), null, null);	
			drawHud();
			break;

		case 12:
			drawTutorialText();
			drawHud();
			drawLessonTitle();
			GameHud.drawFooterText(Strings.getString(5), null, Strings.getString(118));
			break;

		case 13:
			drawHud();
			drawLessonTitle();
			GameHud.drawMenuArrow();
			break;

		case 17:
			drawHud();
			if (messageOpen) {
				GameHud.drawFilterBackground();
				TextRenderer.setFont((byte)0);
				if (messageBox!=null)
					messageBox.draw((int)super.delta);
			}
			break;

		case 18:
			GameHud.drawFilterBackground();
			if (dialog != null) {
				dialog.draw((int)super.delta);
			}
			GameHud.drawFooterText(Strings.getString(5), "drawArrows()", null);
			break;

		default:
			break;
		}

		if ( showFps )
		{
			Game.graphics.setColor(0xff, 0, 0);
			// Frame rate from the last frame time; the arena cull value shows only in debug.
			Game.graphics.drawString("fps: "+(1000L/super.delta),  10, 50, 0 );
			if ( Game.debug ) Game.graphics.drawString( "flag: " + arena.cullStage, 10, 65, 0 );
		}
		Game.graphics.setColor(0xff, 0, 0);
	}

	/**
	 * Copies the match into the Game resume fields and stores them for the mode;
	 * restoreResumeState reads them back.
	 */
	private void saveResumeState() {
		Game.savedTimer = roundTimer;
		Game.savedRound = roundIndex;
		Game.savedPlayerHealth = player.health;
		Game.savedOpponentHealth = opponent.health;
		Game.savedPlayerFame = player.fame;
		Game.savedOpponentFame = opponent.fame;
		Game.savedPlayerWins = player.wins;
		Game.savedOpponentWins = opponent.wins;
		Game.savedMode = Game.mode;
		Game.savedStage = Game.stage;
		Game.savedPlayerFighter = Game.playerFighter;
		Game.savedOpponentFighter = Game.opponentFighter;
		Game.savedScore = Game.score;
		Game.savedDifficulty = Game.difficulty;
		Game.storeResumeState(Game.mode);
	}

	private void restoreResumeState() {
		// -1 marks a field that was not saved; the timer is clamped to the current limit.
		if (Game.savedTimer!=-1) roundTimer = Game.savedTimer;
		if (roundTimer > Game.timeLimits[Game.timeLimitIndex])roundTimer = Game.timeLimits[Game.timeLimitIndex];
		if (Game.savedRound!=-1) roundIndex = Game.savedRound;
		if (Game.savedPlayerHealth!=-1) player.setHealth(Game.savedPlayerHealth);
		if (Game.savedOpponentHealth!=-1) opponent.setHealth(Game.savedOpponentHealth);
		if (Game.savedPlayerFame!=-1) player.setFame(Game.savedPlayerFame, false);
		if (Game.savedOpponentFame!=-1) opponent.setFame(Game.savedOpponentFame, false);
		if (Game.savedPlayerWins!=-1) player.wins = Game.savedPlayerWins;
		if (Game.savedOpponentWins!=-1) opponent.wins = Game.savedOpponentWins;
	}

	/**
	 * Wraps the text for the current lesson and step beside the tutorial image and enters state
	 * 12. Step -1 uses string 125, step 3 string 153, and other steps 126 + step + (lesson - 1)*3,
	 * so lesson 2 step 1 gives 130.
	 */
	private void loadTutorialText() {
		TextRenderer.setFont((byte)0);
		tutorialPageStart = 0;

		state = 12;

		int width = Game.screenWidth-margin-tutorialImage.getWidth()-4;
		width+=3;
		if (tutorialStep==-1)
			tutorialLines = TextRenderer.wrap(Strings.getString(125), width);
		else if (tutorialStep==3)
			tutorialLines = TextRenderer.wrap(Strings.getString(153), width);
		else tutorialLines = TextRenderer.wrap(Strings.getString(126+tutorialStep+(roundIndex-1)*3), width);
	}

	private void advanceTutorialText() {
		// sequence manager

		typeTimer = 0;

		// Pages of 3 lines come first.
		if (tutorialPageStart+3<tutorialLines.length) {
			tutorialPageStart+=3; 
			return;
		}
		// Sequence: -1, then 0, then 1 with the demo (state 13), then 2 with practice (state 14),
		// whose text shows after the goal is met, then the prompt (state 16). Lesson 9 shows step
		// 3 before the prompt.
		if (tutorialStep==2&&roundIndex<9
				||
				tutorialStep==3
				) {
			state = 16;
			messageBox.open(Strings.getString(157),true);
			messageOpen = true;
			return;
		} 

		if (tutorialStep==-1) {
			tutorialStep++; loadTutorialText();
			return;
		}
		if (tutorialStep==0) {
			tutorialStep++; loadTutorialText();
			sceneProgress = 0;
			if (roundIndex==7) player.attack(false, false, false);
			state=13;
			return;
		}
		if (tutorialStep==1) {
			tutorialStep++; loadTutorialText();
			state = 14; player.historyMask = 0L;
			// In lessons 5 and 6 practice starts with the player stepping back.
			if (roundIndex==5||roundIndex==6) {
				player.stepBack(true);
				return;
			}
		} else if (tutorialStep==2) {
			tutorialStep++; loadTutorialText();
		}
	}

	private void drawTutorialText() {
		TextRenderer.setFont((byte)0);
		int top = Game.screenHeight-14-16-TextRenderer.lineHeight()*3;
		GameHud.drawPanelEdges(margin, top, Game.screenWidth - 2 * margin, 8+ TextRenderer.lineHeight()*3);

		// Same typewriter as the summary, at most 3 rows, with the text to the right of the
		// picture.
		visibleLines = new String[MathUtil.min(3,tutorialLines.length-tutorialPageStart)];
		for (int i = 0;i<visibleLines.length;i++) {
			visibleLines[i] = tutorialLines[tutorialPageStart+i];
		}
		int count = typeTimer/50;
		int charsBefore=0;
		for (int i = 0;i<visibleLines.length;i++) {
			if (count<visibleLines[i].length()+charsBefore) {
				visibleLines[i] = visibleLines[i].substring(0,count-charsBefore);
			}					
			charsBefore+=visibleLines[i].length();
		}

		for (int i = 0;i<visibleLines.length;i++) {
			TextRenderer.draw(visibleLines[i], tutorialImage.getWidth(), top+4+i*TextRenderer.lineHeight()-4);
		}
		

		Game.graphics.drawImage(tutorialImage, -5, Game.screenHeight-14-tutorialImage.getHeight(), 0);
	}

	private void drawLessonTitle() {
		TextRenderer.setFont((byte)1);
		// Title string 169 + lesson - 1, drawn on one line if it fits, otherwise wrapped.
		if (TextRenderer.width(Strings.getString(169+roundIndex-1))<=Game.screenWidth) {
			TextRenderer.draw(Strings.getString(169+roundIndex-1),
					(Game.screenWidth)/2-TextRenderer.width(Strings.getString(169+roundIndex-1))/2
					,GameHud.getHeaderHeight());
			return;
		}
		String[] titleLines = TextRenderer.wrap(Strings.getString(169+roundIndex-1), Game.screenWidth);
		for (int i = 0;i<titleLines.length;i++) {
			TextRenderer.draw(titleLines[i],
					(Game.screenWidth)/2-TextRenderer.width(titleLines[i])/2
					,GameHud.getHeaderHeight()- TextRenderer.lineHeight()/2+i*TextRenderer.lineHeight());
		}
	}

	private void drawHud() {
		GameHud.drawTopBar();
		GameHud.drawFameBars(player,opponent);
		GameHud.drawStaminaBars(player.previousHealth, opponent.previousHealth, true);
		GameHud.drawStaminaBars(player.health, opponent.health, false);
		GameHud.drawJewels(player,opponent);
		GameHud.drawTimer(roundTimer);
		GameHud.drawBorderArrows(player);
		if (state!=10&&(player.fame!=0||opponent.fame!=0)) GameHud.drawFame(player,opponent);
		if ( player.running )
		{
			// Special bar in percent: a reaction time of 300 in a window of 600 shows 50.
			GameHud.drawSpecialBar(100 * player.getReactionTime() / player.getReactionWindow());
			// Phases 1, 3 and 4 have their own labels; other nonzero phases use string 100.
			if (player.phase!=0) {
				String info = Strings.getString(100);
				switch (player.phase) {
				case 1: info = Strings.getString(101); break;
				case 3: info = Strings.getString(102); break;
				case 4: info = Strings.getString(103); break;
				default: break;
				}
				TextRenderer.setFont((byte)1);
				TextRenderer.draw(info, 4, Game.screenHeight - 16-2-8-TextRenderer.lineHeight(), 0);
			}
		}
	}

	/**
	 * Draws the arena, fighters and cutscene through Game.world. While any fighter runs, the world
	 * clock holds at frozenElapsed under a red filter; paused states use savedTime. The world is
	 * always given two thirds of the chosen clock.
	 */
	public final void renderScene() {
		if (state==3) return;
		if (phase != 0) return;
		if (arena!=null) {	
			if (!player.running && !opponent.running) {
				arena.render();
			} else {
				arena.render();
				// Hit effect
				Game.renderer.bind(Game.graphics);
				Game.world.update( (frozenElapsed*2)/3 );
				Game.renderer.release(Game.graphics);
				Game.graphics.drawImage(filterImage, Game.screenWidth/2, Game.screenHeight/2, 3);
			}
		}
		// Captures the clock on the first running frame, and restores elapsed once neither fighter
		// runs so time resumes from the same point.
		if (player.running||opponent.running) {
			if (frozenElapsed==0) frozenElapsed = super.elapsed;
		} else if (frozenElapsed!=0) {
			super.elapsed = frozenElapsed;
			frozenElapsed = 0;	
		}
		if (player!=null && playing) {
			player.render();
			// Fame overlays change part only on a state change. If a fighter moves from mid to
			// high fame, the mid part keeps drawing until its state changes; that frame only
			// records part 2, and the high part draws from the next frame.
			if (player.hasMidFame()) {
				if (playerFamePart!=1) {
					if (player.stateChanged) {
						playerFamePart = 1;
					} else if (playerFamePart==2) {
						player.renderHighFamePart();	
					}
				} else {
					playerFamePart = 1;
					player.renderMidFamePart();
				}
			} else if (player.hasHighFame()) {
				if (playerFamePart!=2){
					if (player.stateChanged) {
						playerFamePart = 2;
					} else if (playerFamePart==1) {
						player.renderMidFamePart();	
					}
				} else {
					playerFamePart = 2;
					player.renderHighFamePart();
				}
			} else playerFamePart = 0;
			player.stateChanged = false;
		}
		if (opponent!=null && state!=8) {
			opponent.render();	
			if (opponent.hasMidFame()) {
				if (opponentFamePart!=1) {
					if (opponent.stateChanged) {
						opponentFamePart = 1;
					} else if (opponentFamePart==2) {
						opponent.renderHighFamePart();	
					}
				} else {
					opponentFamePart = 1;
					opponent.renderMidFamePart();
				}
			} else if (opponent.hasHighFame()) {
				if (opponentFamePart!=2){
					if (opponent.stateChanged) {
						opponentFamePart = 2;
					} else if (opponentFamePart==1) {
						opponent.renderMidFamePart();	
					}
				} else {
					opponentFamePart = 2;
					opponent.renderHighFamePart();
				}
			} else opponentFamePart = 0;
			opponent.stateChanged = false;
		}

		// Draw cutscene
		if (state==7) {
			// The cutscene shows only during judgement, and not when either fighter is kind 8.
			if (cutscene!=null) {
				if (player.kind!=8&&opponent.kind!=8) {
					cutscene.update( false );
					Game.world.queueIfInFrustum(cutscene);
				}
			}
		}
		Game.renderer.bind(Game.graphics);
		if (state==3 || state==18) Game.world.update( (savedTime*2)/3 );
		else {
			if (!player.running && !opponent.running) {
				Game.world.update( (super.elapsed*2)/3 );
			} else {
				Game.world.update( (frozenElapsed*2)/3 );
			}
		}
		Game.renderer.release(Game.graphics);
	}

	/**
	 * True only after the final init step has run.
	 */
	public final boolean isReady() {
		return stepFinished;
	}
	
	private boolean stepFinished;

}
