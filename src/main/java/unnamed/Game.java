package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import Main.MainMIDlet;

/**
 * Static holder of the game's runtime objects, settings, progress,
 * data tables and the current choice of mode, fighters and stage.
 */
public final class Game {

   // runtime objects, set up by MainCanvas
   public static MainMIDlet midlet;
   public static Display vibrator;
   public static Graphics graphics;
   public static int screenWidth;
   public static int screenHeight;
   public static Random random;
   public static StateManager screenManager;
   /** {MenuScreen, SplashScreen, RaceScene} */
   public static BaseScreen[] transitions;
   public static SoundPlayer sfx;
   public static Strings stringTable;
   public static Callback renderer;
   public static State world;
   public static String resourceDir = "/data/lang/";

   // settings
   public static int musicVolume;
   public static boolean vibration = true;
   public static int language;
   public static boolean showLanguageMenu = true;
   public static int timeLimitIndex;
   public static boolean introPending = true;

   // progress
   public static int unlockedLevel;
   public static int tier;
   public static int shownLevel;
   public static int shownTier;
   public static boolean hintPending;
   public static int hintFlags;
   /** per fighter: [difficulty*2] best score, [difficulty*2+1] medal 0..3 */
   public static int[][] records = new int[9][6];
   /** per fighter: [0] opponents beaten in survival, [1] score */
   public static int[][] levelRatings = new int[9][2];

   // data tables
   /** fighters: mace, amazon, juba, bovinus, trident, hagen, tiger, maximus, commodus */
   public static final String[] stageNames = {
      "Mace", "Amazon", "Juba", "Bovinus", "Trident", "Hagen", "Tiger", "Maximus", "Commodus"
   };
   /** per fighter: rank, bonus, hits, power (0..4) */
   public static final int[][] attrWeights = {
      {2, 2, 3, 2}, {3, 2, 3, 1}, {2, 3, 2, 3}, {1, 2, 2, 4}, {2, 3, 2, 2},
      {3, 2, 2, 3}, {3, 3, 2, 2}, {4, 3, 3, 3}, {3, 4, 3, 3}
   };
   /** per player fighter: the five opponents of the campaign, the last one in the final arena */
   public static final int[][] levelSequences = {
      {3, 1, 5, 2, 8}, {0, 4, 2, 6, 8}, {1, 3, 6, 5, 8}, {4, 0, 2, 6, 8}, {5, 3, 1, 2, 8},
      {6, 4, 0, 3, 8}, {2, 5, 4, 1, 8}, {0, 2, 6, 5, 8}, {1, 3, 5, 6, 7}
   };
   /** survival opponents in order */
   public static final int[] ladder = {0, 1, 2, 3, 4, 5, 6, 7, 8};
   /** round time in ms per option: unlimited, 60 s, 90 s */
   public static final int[] timeLimits = {999999, 60000, 90000};
   public static final int infiniteTimeIndex = 0;

   // current choice
   public static int mode;
   public static int difficulty;
   public static int playerFighter;
   public static int stageChoice = -1;
   public static int iconIndex;
   public static int score;
   public static int carriedHealth = 100;
   public static boolean resetPending;

   // resume point (-1 = not set)
   public static int savedTimer = -1;
   public static int savedRound = -1;
   public static int savedPlayerHealth = -1;
   public static int savedOpponentHealth = -1;
   public static int savedPlayerFame = -1;
   public static int savedOpponentFame = -1;
   public static int savedPlayerWins = -1;
   public static int savedOpponentWins = -1;
   public static int savedMode = -1;
   public static int savedStage = -1;
   public static int savedPlayerFighter = -1;
   public static int savedOpponentFighter = -1;
   public static int savedScore = -1;
   public static int savedDifficulty = -1;

   // cheats
   public static boolean unlockCheat;
   public static boolean fightCheat;
   public static boolean aiCheat;
   public static boolean debug;

   public static void saveSettings() {
   }

   public static void saveRecords() {
   }

   public static void storeResumeState(int mode) {
   }

   public static void clearResumeState(int mode) {
   }

   public static boolean isUnlocked(int mode) {
      return false;
   }

   public static void release() {
      midlet.quit();
   }
}
