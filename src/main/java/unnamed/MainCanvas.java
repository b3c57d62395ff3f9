/*
 * Builds the game's shared state in Game at construction, then each update() runs one screen
 * manager step and flushes the off-screen buffer. Key events and hideNotify go to the screen
 * manager; destroy stops sounds, saves settings and records, and shuts the network down.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.game.GameCanvas;

import Main.MainMIDlet;

/**
 * The game's screen: sets up Game's runtime objects and runs one step of
 * the screen manager per update().
 */
public final class MainCanvas extends GameCanvas {

   public MainCanvas(MainMIDlet midlet) {
      // False keeps key events coming to keyPressed and keyReleased, which forward them to the
      // screen manager.
      super(false);
      setFullScreenMode(true);
      Game.midlet = midlet;
      Game.vibrator = midlet.getDisplay();
      Game.graphics = getGraphics();
      Game.screenWidth = getWidth();
      Game.screenHeight = getHeight();
      Game.random = new Random();
      // settings and progress before Strings and SoundPlayer read them
      Game.load();
      Game.stringTable = new Strings();
      Game.stringTable.setLanguage(Game.language);
      Game.sfx = new SoundPlayer();
      Game.renderer = Callback.create();
      Game.world = new State(Game.renderer);
      // layers 1..4
      for (int i = 1; i < 5; i++) {
         Game.world.addTrack(true);
      }
      Game.screenManager = new StateManager(this, new LoadingScreen());
      Game.screens = new BaseScreen[] {new MenuScreen(), new SplashScreen(), new RaceScene()};
      Network.initialize(3);
      // Index 1 of the array built above is the SplashScreen.
      Game.screenManager.switchTo(Game.screens[1]);
   }

   public void update() {
      Game.screenManager.update();
      flushGraphics();
   }

   public void pause() {
      Game.screenManager.pause();
   }

   public static void destroy() {
      Game.sfx.stopAll();
      Game.saveSettings();
      Game.saveRecords();
      Network.shutdown();
   }

   protected void keyPressed(int keyCode) {
      Game.screenManager.keyPressed(keyCode);
   }

   protected void keyReleased(int keyCode) {
      Game.screenManager.keyReleased(keyCode);
   }

   protected void hideNotify() {
      // Losing visibility pauses through the same path as pause().
      pause();
   }
}
