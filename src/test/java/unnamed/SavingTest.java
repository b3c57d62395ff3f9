/*
 * Checks that options, records, unlocks and the per-mode resume point written to the record stores
 * come back after a new MainMIDlet is built over the same stores. The tests drive the game through
 * StartupTest's helpers: deleteStores wipes every store, start builds the MIDlet, startAtMenu
 * reaches the main menu, and press sends one key and then keeps stepping. Each test saves values,
 * overwrites the same Game statics in memory, restarts, and asserts the saved values reappear.
 * Game statics and the stores carry over from one test to the next, so most tests begin with
 * deleteStores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartupTest.DOWN;
import static unnamed.StartupTest.FIRE;
import static unnamed.StartupTest.UP;
import static unnamed.StartupTest.deleteStores;
import static unnamed.StartupTest.field;
import static unnamed.StartupTest.press;
import static unnamed.StartupTest.start;
import static unnamed.StartupTest.startAtMenu;

import org.junit.Test;

/** Issue 7: what the game stores is there after a fresh start (new MainMIDlet, same record stores). */
public class SavingTest {

    /** Campaign resume point at fighter 4, ladder position 3, round 2, as RaceScene stores it when the run is left. */
    static void storeCampaignResume() {
        // Fills every saved field, then writes resume slot 0, which matches savedMode 0. The shown
        // and hint flags set after it are persisted by saveSettings and saveRecords.
        Game.savedTimer = 41000;
        Game.savedRound = 2;
        Game.savedPlayerHealth = 55;
        Game.savedOpponentHealth = 30;
        Game.savedPlayerFame = 12;
        Game.savedOpponentFame = 9;
        Game.savedPlayerWins = 1;
        Game.savedOpponentWins = 0;
        Game.savedMode = 0;
        Game.savedStage = 3;
        Game.savedPlayerFighter = 4;
        Game.savedOpponentFighter = 6;
        Game.savedScore = 777;
        Game.savedDifficulty = 1;
        Game.storeResumeState(0);
        Game.introPending = false; // the one-time tutorial offer was answered before, no news to announce
        // Matching the shown tier and level to the current ones, together with the cleared hint
        // flag, leaves nothing new to report after the restart.
        Game.shownTier = Game.tier;
        Game.shownLevel = Game.unlockedLevel;
        Game.hintPending = false;
        Game.saveSettings();
        Game.saveRecords();
        // The chained assignment sets all five fields to -1, and the next line zeroes the live run
        // fields. Any 4, 3, 777 or 55 seen after Continue must therefore have been read back from
        // the store.
        Game.savedRound = Game.savedPlayerHealth = Game.savedStage = Game.savedPlayerFighter = Game.savedScore = -1;
        Game.playerFighter = Game.stage = Game.score = Game.difficulty = 0;
    }

    /**
     * Reads MenuScreen's private menu field from screen 0 by reflection. The tests read its page
     * kind: 11 after Campaign when a resume point exists, and 6 for the difficulty page.
     */
    static MenuModel menu() throws Exception {
        return (MenuModel) field(Game.screens[0], MenuScreen.class, "menu");
    }

    @Test
    public void settingsChosenOnceAreKeptAndTheLanguageListIsNotShownAgain() throws Exception {
        deleteStores();
        Game.showLanguageMenu = true;
        start();
        // Two DOWN presses move to the third entry of the language list, which is language 2.
        press(DOWN);
        press(DOWN);
        press(FIRE); // Français
        startAtMenu();
        press(DOWN);
        press(FIRE); // Options
        press(FIRE); // volume
        press(DOWN);
        press(FIRE); // vibration
        press(DOWN);
        press(FIRE); // round time
        // Key -7 is the back key, and leaving Options is what saves them.
        press(-7); // back: the options are saved
        int volume = Game.musicVolume, time = Game.timeLimitIndex;
        boolean vibration = Game.vibration;
        // Each option must differ from the value written on the next two lines. Otherwise the
        // equality checks after the restart would pass even if nothing was reloaded.
        assertTrue(volume != 0 && !vibration && time != 0);
        Game.language = Game.musicVolume = Game.timeLimitIndex = 0;
        Game.vibration = Game.showLanguageMenu = true;
        start();
        assertEquals(2, Game.language);
        assertEquals(volume, Game.musicVolume);
        assertEquals(vibration, Game.vibration);
        assertEquals(time, Game.timeLimitIndex);
        assertEquals("Quitter", Strings.getString(4));
        press(FIRE); // answers the sound question; on a language list it would choose English
        assertEquals(2, Game.language);
    }

    @Test
    public void recordsAndUnlocksAreKept() throws Exception {
        // Starting first lets the game's own start-up load run before the test values are set, so
        // that load cannot overwrite them.
        start();
        Game.records[3][2] = 1234;
        Game.records[3][3] = 2;
        Game.survivalRecords[5][0] = 4;
        Game.survivalRecords[5][1] = 900;
        Game.unlockedLevel = 7;
        Game.tier = 2;
        Game.shownLevel = 7;
        // The shown tier is deliberately different from the tier, so the test proves the two are
        // stored separately.
        Game.shownTier = 1;
        Game.hintFlags = 5;
        Game.saveRecords();
        // Fresh zeroed arrays (9 by 6 and 9 by 2) replace the loaded ones, so the values read
        // after the restart can only come from the store.
        Game.records = new int[9][6];
        Game.survivalRecords = new int[9][2];
        Game.unlockedLevel = Game.tier = Game.shownLevel = Game.shownTier = Game.hintFlags = 0;
        start();
        assertEquals(1234, Game.records[3][2]);
        assertEquals(2, Game.records[3][3]);
        assertEquals(4, Game.survivalRecords[5][0]);
        assertEquals(900, Game.survivalRecords[5][1]);
        assertEquals(7, Game.unlockedLevel);
        assertEquals(2, Game.tier);
        assertEquals(7, Game.shownLevel);
        assertEquals(1, Game.shownTier);
        assertEquals(5, Game.hintFlags);
    }

    @Test
    public void continueAfterAFreshStartResumesTheRun() throws Exception {
        deleteStores();
        start();
        storeCampaignResume();
        startAtMenu();
        press(FIRE); // Play
        press(FIRE); // Campaign
        assertEquals(11, menu().getKind());
        press(FIRE); // Continue
        // Continue loads slot 0 into the live run fields (fighter 4, stage 3, score 777,
        // difficulty 1) and the saved round and health, which were set to -1 before.
        assertTrue(Game.resetPending);
        assertEquals(4, Game.playerFighter);
        assertEquals(3, Game.stage);
        assertEquals(777, Game.score);
        assertEquals(1, Game.difficulty);
        assertEquals(2, Game.savedRound);
        assertEquals(55, Game.savedPlayerHealth);
    }

    @Test
    public void newGameAsksBeforeOverwriting() throws Exception {
        deleteStores();
        start();
        storeCampaignResume();
        startAtMenu();
        press(FIRE); // Play
        press(FIRE); // Campaign
        press(DOWN);
        press(FIRE); // New game
        // This private flag is true while the overwrite question is on screen.
        assertTrue((Boolean) field(Game.screens[0], MenuScreen.class, "showingMessage"));
        press(FIRE); // No
        assertEquals(11, menu().getKind());
        // Answering No leaves slot 0 stored.
        assertTrue(Game.loadResumeState(0));
        press(FIRE); // New game again
        // UP moves the choice from No to Yes.
        press(UP);
        press(FIRE); // Yes
        assertFalse(Game.resetPending);
        assertEquals(6, menu().getKind()); // difficulty
    }

    @Test
    public void resumePointIsPerModeAndClearedWhenTheRunEnds() throws Exception {
        deleteStores();
        start();
        // Right after deleteStores, slot 0 has no resume point.
        assertFalse(Game.loadResumeState(0));
        storeCampaignResume();
        // Storing and then clearing slot 1 must leave slot 0 untouched. Loading slot 0 refills
        // savedPlayerFighter, which was left at -1.
        Game.savedMode = 1;
        Game.storeResumeState(1);
        Game.clearResumeState(1);
        assertFalse(Game.loadResumeState(1));
        assertTrue(Game.loadResumeState(0));
        assertEquals(4, Game.savedPlayerFighter);
        Game.clearResumeState(0);
        assertFalse(Game.loadResumeState(0));
    }
}
