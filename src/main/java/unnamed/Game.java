package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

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
   public static BaseScreen[] screens;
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
   /** the last fighter that can be chosen: fighters 0..unlockedLevel are available */
   public static int unlockedLevel;
   /** difficulties available: 0 the first only, 1 also normal, 2 also hard */
   public static int tier;
   /** unlockedLevel and tier as the menu last announced them */
   public static int shownLevel;
   public static int shownTier;
   public static boolean hintPending;
   public static int hintFlags;
   /** per fighter: [difficulty*2] best score, [difficulty*2+1] medal 0..3 */
   public static int[][] records = new int[9][6];
   /** per fighter: [0] opponents beaten in survival, [1] score */
   public static int[][] survivalRecords = new int[9][2];

   // data tables
   /** fighters: mace, amazon, juba, bovinus, trident, hagen, tiger, maximus, commodus */
   public static final String[] fighterNames = {
      "Mace", "Amazon", "Juba", "Bovinus", "Trident", "Hagen", "Tiger", "Maximus", "Commodus"
   };
   /** per fighter: rank, defense, hits, power (0..4) */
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
   /**
    * Index 0 of timeLimits: 999999 ms is about 16.7 minutes, long enough to count as no limit.
    */
   public static final int infiniteTimeIndex = 0;

   // current choice
   public static int mode;
   public static int difficulty;
   public static int playerFighter;
   public static int opponentFighter;
   public static int stage;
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

   /** Reads the saved settings and progress (called first at start-up); keeps the defaults if nothing was saved. */
   public static void load() {
      try {
         // Read in exactly the order saveSettings writes, so both must change together. If a read
         // fails partway, the fields already read keep their new values and the rest keep their
         // defaults.
         DataInputStream dis = readStore("FLSettings");
         language = dis.readInt();
         showLanguageMenu = dis.readBoolean();
         musicVolume = dis.readInt();
         vibration = dis.readBoolean();
         timeLimitIndex = dis.readInt();
         introPending = dis.readBoolean();
      } catch(Exception e) {
      }
      try {
         // Layout: five ints and one boolean, then 9*6 = 54 ints of records, then 9*2 = 18 ints of
         // survivalRecords. Resizing either array changes the layout, and saveRecords must match.
         DataInputStream dis = readStore("FLRecords");
         unlockedLevel = dis.readInt();
         tier = dis.readInt();
         shownLevel = dis.readInt();
         shownTier = dis.readInt();
         hintPending = dis.readBoolean();
         hintFlags = dis.readInt();
         for(int i = 0; i < records.length; i++) {
            for(int j = 0; j < records[i].length; j++) {
               records[i][j] = dis.readInt();
            }
         }
         for(int i = 0; i < survivalRecords.length; i++) {
            for(int j = 0; j < survivalRecords[i].length; j++) {
               survivalRecords[i][j] = dis.readInt();
            }
         }
      } catch(Exception e) {
      }
   }

   public static void saveSettings() {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);
         dos.writeInt(language);
         dos.writeBoolean(showLanguageMenu);
         dos.writeInt(musicVolume);
         dos.writeBoolean(vibration);
         dos.writeInt(timeLimitIndex);
         dos.writeBoolean(introPending);
         // Closing flushes the DataOutputStream, so toByteArray sees every field.
         dos.close();
         writeStore("FLSettings", bos.toByteArray());
      } catch(Exception e) {
         // A failed save is only printed; whatever the store held before stays.
         e.printStackTrace();
      }
   }

   public static void saveRecords() {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);
         dos.writeInt(unlockedLevel);
         dos.writeInt(tier);
         dos.writeInt(shownLevel);
         dos.writeInt(shownTier);
         dos.writeBoolean(hintPending);
         dos.writeInt(hintFlags);
         for(int i = 0; i < records.length; i++) {
            for(int j = 0; j < records[i].length; j++) {
               dos.writeInt(records[i][j]);
            }
         }
         for(int i = 0; i < survivalRecords.length; i++) {
            for(int j = 0; j < survivalRecords[i].length; j++) {
               dos.writeInt(survivalRecords[i][j]);
            }
         }
         dos.close();
         writeStore("FLRecords", bos.toByteArray());
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   /** Saves the saved* values as the resume point of the mode. */
   public static void storeResumeState(int mode) {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);
         // Same field order as loadResumeState reads.
         dos.writeInt(savedTimer);
         dos.writeInt(savedRound);
         dos.writeInt(savedPlayerHealth);
         dos.writeInt(savedOpponentHealth);
         dos.writeInt(savedPlayerFame);
         dos.writeInt(savedOpponentFame);
         dos.writeInt(savedPlayerWins);
         dos.writeInt(savedOpponentWins);
         dos.writeInt(savedMode);
         dos.writeInt(savedStage);
         dos.writeInt(savedPlayerFighter);
         dos.writeInt(savedOpponentFighter);
         dos.writeInt(savedScore);
         dos.writeInt(savedDifficulty);
         dos.close();
         // One store per mode; for example, mode 1 uses "FLResume1".
         writeStore("FLResume" + mode, bos.toByteArray());
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public static void clearResumeState(int mode) {
      try {
         // Deleting a store that does not exist throws and is ignored, so clearing twice does no
         // harm.
         RecordStore.deleteRecordStore("FLResume" + mode);
      } catch(Exception e) {
      }
   }

   /** Whether the mode has a resume point; if so its values are read into the saved* fields. */
   public static boolean loadResumeState(int mode) {
      try {
         // A read that fails partway returns false, but the fields already read stay overwritten.
         DataInputStream dis = readStore("FLResume" + mode);
         savedTimer = dis.readInt();
         savedRound = dis.readInt();
         savedPlayerHealth = dis.readInt();
         savedOpponentHealth = dis.readInt();
         savedPlayerFame = dis.readInt();
         savedOpponentFame = dis.readInt();
         savedPlayerWins = dis.readInt();
         savedOpponentWins = dis.readInt();
         savedMode = dis.readInt();
         savedStage = dis.readInt();
         savedPlayerFighter = dis.readInt();
         savedOpponentFighter = dis.readInt();
         savedScore = dis.readInt();
         savedDifficulty = dis.readInt();
         return true;
      } catch(Exception e) {
         return false;
      }
   }

   /** Record 1 of the store (throws if there is none). */
   private static DataInputStream readStore(String name) throws Exception {
      // Opening with false throws when the store does not exist, which callers treat as nothing
      // saved.
      RecordStore recordStore = RecordStore.openRecordStore(name, false);
      byte[] recd = recordStore.getRecord(1);
      recordStore.closeRecordStore();
      return new DataInputStream(new ByteArrayInputStream(recd));
   }

   /** Writes record 1 of the store. */
   private static void writeStore(String name, byte[] data) throws Exception {
      // Each store holds one record, id 1. In a new store setRecord fails and addRecord creates it
      // as id 1.
      RecordStore recordStore = RecordStore.openRecordStore(name, true);
      try {
         recordStore.setRecord(1, data, 0, data.length);
      } catch(Exception e) {
         recordStore.addRecord(data, 0, data.length); // record 1 does not exist yet
      }
      recordStore.closeRecordStore();
   }

   public static void release() {
      midlet.quit();
   }
}
