/*
 * Boots the game once and plays the menu screen with key presses through the screen manager. The
 * private fields of MenuScreen, MenuModel, MessageBox, Dialog and StateManager are inspected by
 * reflection. Helpers return to the main menu root, wait for a reload into a given phase, and walk
 * to the difficulty and fighter-select pages. The later tests build a MenuModel directly and drive
 * the cheat buffer. Unlocks, tiers, modes, cheats and resume slots are Game statics that persist
 * between tests, so each test sets the ones it relies on before going to the menu.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 5: the menu jobs, played with keys on the booted game, then the menu rules they rest on. */
public class MenuTest {
    /**
     * LSK and RSK are the left and right soft keys; CLEAR removes the last cheat digit.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7, CLEAR = -8;
    static MenuScreen ms;

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared in that class, not
        // inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void step(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Unlike FightTest, time is real here: each update is followed by a 2 ms sleep so the
            // screens' clock-based timers advance.
            Game.screenManager.update();
            Thread.sleep(2);
        }
    }

    static void key(int code) throws Exception {
        // Pressed and released before any update, then three frames to handle it.
        Game.screenManager.keyPressed(code);
        Game.screenManager.keyReleased(code);
        step(3);
    }

    static void keys(int... codes) throws Exception {
        for (int c : codes) key(c);
    }

    static Object current() throws Exception {
        return get(Game.screenManager, "current");
    }

    /** Steps until the menu screen (re)loaded, then past its half second of ignored keys. */
    static void waitMenu() throws Exception {
        // Waits up to 3000 frames for the manager to be idle (state 0) with the menu current and
        // ready, then sleeps until elapsed reaches 500 ms.
        for (int i = 0; i < 3000 && !settled(); i++) step(1);
        assertTrue("menu loaded", settled());
        for (int i = 0; i < 300 && ms.elapsed < 500; i++) {
            Thread.sleep(5);
            step(1);
        }
    }

    static boolean settled() throws Exception {
        // The manager's state field is a short, so Field.get boxes it as a Short.
        return ((Short) get(Game.screenManager, "state")).shortValue() == 0 && current() == ms && ms.isReady();
    }

    @BeforeClass
    public static void boot() throws Exception {
        TestSupport.init();
        Game.showLanguageMenu = false;
        new Main.MainMIDlet();
        ms = (MenuScreen) Game.screens[0];
        // While screens[1] is showing, FIRE is pressed every 30th iteration to get past it to the
        // menu.
        for (int i = 0; i < 3000 && current() != ms; i++) {
            if (i % 30 == 0 && current() == Game.screens[1]) key(FIRE);
            step(3);
        }
        waitMenu();
    }

    /** Back to the main menu root with no unlock notice pending. */
    static void toMenu() throws Exception {
        // With the shown level and tier equal to the unlocked ones there is nothing new to
        // announce, so no unlock notice covers the menu.
        Game.shownLevel = Game.unlockedLevel;
        Game.shownTier = Game.tier;
        Game.hintPending = false;
        reload();
    }

    /** Back to the main menu root as the fight screen's exit does (resetMenu + reload). */
    static void reload() throws Exception {
        // resetMenu puts the model back on its root page before the screen is switched in again.
        ms.resetMenu();
        Game.screenManager.switchTo(ms);
        waitMenu();
    }

    static MenuModel menu() throws Exception {
        return (MenuModel) get(ms, "menu");
    }

    static int kind() throws Exception {
        return menu().getKind();
    }

    static int phase() throws Exception {
        return ((Integer) get(ms, "phase")).intValue();
    }

    static boolean showingMessage() throws Exception {
        return ((Boolean) get(ms, "showingMessage")).booleanValue();
    }

    static MessageBox box() throws Exception {
        return (MessageBox) get(ms, "messageBox");
    }

    static String boxText() throws Exception {
        String[] lines = (String[]) get(box(), "lines");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) b.append(lines[i]).append(' ');
        return b.toString();
    }

    static Dialog dialog() throws Exception {
        return (Dialog) get(ms, "dialog");
    }

    /** Main menu -> Play -> mode i -> difficulty page (free fight is mode 2). */
    static void toDifficulty() throws Exception {
        // Without a pending intro, Play goes straight to the game modes instead of offering the
        // tutorial; the third mode leads to page kind 6.
        Game.introPending = false;
        toMenu();
        key(FIRE);
        keys(DOWN, DOWN, FIRE);
        assertEquals(6, kind());
    }

    static int selected() throws Exception {
        return ((Integer) get(ms, "selectedFighter")).intValue();
    }

    /** Moves the fighter-select cursor right until fighter f is highlighted. */
    static void selectFighter(int f) throws Exception {
        // At most 9 RIGHT presses, one for each fighter.
        for (int i = 0; i < 9 && selected() != f; i++) key(RIGHT);
        assertEquals(f, selected());
    }

    /** Waits for a reload into the given phase (fighter select, versus). */
    static void waitPhase(int p) throws Exception {
        // Phases used here: 0 menu, 1 fighter select, 2 details, 4 versus.
        for (int i = 0; i < 3000 && !(settled() && phase() == p); i++) step(1);
        assertEquals(p, phase());
        assertTrue(ms.isReady());
        step(3);
    }

    // ---- jobs of issue 5 ----

    @Test
    public void job1MainMenu() throws Exception {
        Game.introPending = true;
        toMenu();
        assertEquals(5, menu().getCount());
        // Paints into an off-screen image by swapping Game.graphics, then restores it.
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(Game.screenWidth, Game.screenHeight);
        javax.microedition.lcdui.Graphics screen = Game.graphics;
        Game.graphics = shot.getGraphics();
        ms.paint();
        Game.graphics = screen;
        int[] row = new int[Game.screenWidth];
        // Scans the bottom 13 rows, 40 pixels in from each side, for pixels whose red, green and
        // blue are all 128 or more; any such pixel counts as text in the footer.
        for (int y = Game.screenHeight - 13; y < Game.screenHeight; y++) {   // the five items stay above the footer
            shot.getRGB(row, 0, Game.screenWidth, 0, y, Game.screenWidth, 1);
            for (int x = 40; x < Game.screenWidth - 40; x++) assertTrue("text in footer at " + x + "," + y, (row[x] & 0x808080) != 0x808080);
        }
        key(FIRE);                                        // Play: offers the tutorial, Yes preselected
        assertTrue(showingMessage());
        // Compares only the first five characters of string 156.
        assertTrue(boxText().startsWith(Strings.getString(156).substring(0, 5)));
        assertTrue(box().isConfirmed());
        assertFalse(Game.introPending);
        keys(DOWN, FIRE);                                 // No: on to the game modes
        assertEquals(5, kind());
        key(RSK);
        assertEquals(0, kind());
        keys(DOWN, DOWN, DOWN, FIRE);                     // About: credits and the jad version
        assertEquals(4, kind());
        // indexOf > 0 requires the version to appear after the start of the body, which begins
        // with string 32.
        assertTrue(dialog().body.indexOf("v." + TestSupport.midlet.getAppProperty("MIDlet-Version")) > 0);
        assertTrue(dialog().body.startsWith(Strings.getString(32)));
        key(RSK);
        assertEquals(0, kind());
        assertEquals(3, menu().getIndex());
        key(RSK);                                         // Back on the root page keeps the cursor
        assertEquals(3, menu().getIndex());
        // DOWN from About (3) reaches Quit (4). FIRE on the preselected No closes the box and
        // leaves the menu on Quit.
        keys(DOWN, FIRE);                                 // Quit asks first, No preselected
        assertTrue(showingMessage());
        assertEquals(Strings.getString(48), boxText().trim());
        assertFalse(box().isConfirmed());
        key(FIRE);
        assertFalse(showingMessage());
        assertEquals(0, kind());
        assertEquals(4, menu().getIndex());
        assertSame(ms, current());
    }

    @Test
    public void job1UnlockNotice() throws Exception {
        // Level 2 and tier 1 have not been shown yet, so the reload announces fighters 1 and 2 and
        // the new tier.
        Game.unlockedLevel = 2;
        Game.shownLevel = 0;
        Game.tier = 1;
        Game.shownTier = 0;
        Game.hintPending = false;
        reload();
        assertTrue(showingMessage());
        String text = boxText();
        assertTrue(text, text.startsWith(Strings.getString(35)));
        assertTrue(text.indexOf(Game.fighterNames[1]) > 0 && text.indexOf(Game.fighterNames[2]) > 0);
        assertTrue(text.indexOf(Strings.getString(36)) > 0 && text.indexOf(Strings.getString(14)) > 0);
        key(FIRE);
        assertFalse(showingMessage());
        reload();                                         // shown once only
        assertFalse(showingMessage());
        // A further unlock shows a new notice. After closing it with RSK, UP from the top wraps to
        // Quit.
        Game.unlockedLevel = 3;
        reload();
        key(RSK);                                         // closed with Back, the menu still answers
        keys(UP, FIRE);
        assertTrue("Quit asks", showingMessage());
        key(FIRE);
        assertEquals(4, menu().getIndex());
    }

    @Test
    public void job2GameModesContinueNewGame() throws Exception {
        // With both resume slots empty, neither mode offers Continue. The mode page has a fourth
        // entry only when Network is enabled.
        Game.clearResumeState(0);
        Game.clearResumeState(1);
        Game.introPending = false;
        toMenu();
        key(FIRE);
        assertEquals(Network.isEnabled() ? 4 : 3, menu().getCount());
        key(FIRE);                                        // campaign, nothing to resume: straight to difficulty
        assertEquals(6, kind());
        assertEquals(0, Game.mode);
        key(RSK);
        assertEquals(5, kind());
        keys(DOWN, FIRE);                                 // survival, nothing to resume: fighter select
        waitPhase(1);
        assertEquals(1, Game.mode);

        // A saved campaign run is stored in slot 0; playerFighter is set to 0 so that Continue
        // must restore 3.
        Game.savedMode = 0; Game.savedStage = 2; Game.savedPlayerFighter = 3; Game.savedOpponentFighter = 5;
        Game.savedScore = 700; Game.savedDifficulty = 0;
        Game.storeResumeState(0);
        Game.playerFighter = 0;
        toMenu();
        keys(FIRE, FIRE);                                 // campaign with a resume point
        assertEquals(11, kind());
        // New game asks string 47 before overwriting; answering Yes opens the difficulty page
        // without setting resetPending.
        keys(DOWN, FIRE);                                 // New game asks before overwriting
        assertTrue(showingMessage());
        assertEquals(Strings.getString(47), boxText().trim());
        keys(UP, FIRE);
        assertEquals(6, kind());
        assertFalse(Game.resetPending);
        key(RSK);
        assertEquals(11, kind());
        // Continue goes to the versus phase of the saved run and sets resetPending.
        keys(UP, FIRE);                                   // Continue: versus screen of the saved run
        waitPhase(4);
        assertTrue(Game.resetPending);
        assertEquals(3, Game.playerFighter);
        assertEquals(2, Game.stage);
        assertEquals(5, Game.opponentFighter);
        assertEquals(700, Game.score);
        Game.clearResumeState(0);
    }

    @Test
    public void job3Difficulty() throws Exception {
        // Tier 0 shows two entries with Normal locked, so DOWN stays at 0. Tier 1 makes Normal
        // selectable (difficulty 1). Tier 2 adds a third entry labelled string 15, which UP
        // reaches by wrapping from 0.
        Game.tier = 0; Game.shownTier = 0;
        toDifficulty();
        assertEquals(2, menu().getCount());
        key(DOWN);                                        // Normal is locked
        assertEquals(0, menu().getIndex());
        Game.tier = 1; Game.shownTier = 1;
        toDifficulty();
        assertEquals(2, menu().getCount());
        keys(DOWN, FIRE);
        assertEquals(1, Game.difficulty);
        waitPhase(1);
        Game.tier = 2; Game.shownTier = 2;
        toDifficulty();
        assertEquals(3, menu().getCount());
        assertEquals(Strings.getString(15), menu().getItem(2).label());
        keys(UP, FIRE);
        assertEquals(2, Game.difficulty);
        waitPhase(1);
    }

    @Test
    public void job4FighterSelect() throws Exception {
        // Only fighter 0 is unlocked here.
        Game.unlockedLevel = 0; Game.shownLevel = 0;
        toDifficulty();
        key(FIRE);
        waitPhase(1);
        selectFighter(0);
        // 100 frames let the bars grow; each one ends at the fighter's attribute weight times 25.
        for (int i = 0; i < 100; i++) step(1);            // the attribute bars grow to the fighter's values
        int[] bars = (int[]) get(ms, "attributeValues");
        for (int i = 0; i < 4; i++) assertEquals(Game.attrWeights[0][i] * 25, bars[i]);
        key(RIGHT);
        assertEquals(1, selected());
        // On locked fighter 1, FIRE and LSK are both ignored and the phase stays 1.
        keys(FIRE, LSK);                                  // locked: neither fight nor details
        assertEquals(1, phase());
        key(LEFT);
        key(LSK);                                         // details of fighter 0 (free fight: biography)
        assertEquals(2, phase());
        assertEquals(Strings.getString(70), dialog().body);
        step(5);
        key(RSK);
        assertEquals(1, phase());
        // Setting the mode directly switches the details page to campaign records; the score line
        // and the rank label come first.
        Game.mode = 0;                                    // campaign details: best score and rank first
        Game.records[0][0] = 1234;
        key(LSK);
        assertTrue(dialog().body.startsWith(Strings.getString(87) + ": 1234\n" + Strings.getString(90) + ": "));
        key(RSK);
        Game.records[0][0] = 0;
        key(RSK);                                         // back to the menu
        waitMenu();
        assertEquals(0, phase());
    }

    @Test
    public void job5Versus() throws Exception {
        // Everything is unlocked; with fightCheat off, RIGHT on the versus screen does not change
        // the stage.
        Game.unlockedLevel = 8; Game.shownLevel = 8; Game.tier = 0; Game.shownTier = 0;
        Game.clearResumeState(0);
        Game.fightCheat = false;
        Game.introPending = false;
        toMenu();
        keys(FIRE, FIRE, FIRE);                           // campaign, easy
        waitPhase(1);
        selectFighter(0);
        key(FIRE);
        waitPhase(4);
        assertEquals(0, Game.stage);
        assertEquals(Game.levelSequences[0][0], Game.opponentFighter);
        // With fightCheat on, RIGHT moves to stage 1 and the second opponent of levelSequences[0].
        Game.fightCheat = true;                           // the fight cheat steps along the ladder
        key(RIGHT);
        assertEquals(1, Game.stage);
        assertEquals(Game.levelSequences[0][1], Game.opponentFighter);
        Game.fightCheat = false;
        // Leaving mid-ladder asks string 49; Yes stores slot 0 at stage 1 with that opponent.
        key(RSK);                                         // leaving mid-ladder asks, Yes keeps a resume point
        assertTrue(showingMessage());
        assertEquals(Strings.getString(49), boxText().trim());
        keys(UP, FIRE);
        waitMenu();
        assertEquals(0, phase());
        assertTrue(Game.loadResumeState(0));
        assertEquals(1, Game.savedStage);
        assertEquals(Game.levelSequences[0][1], Game.savedOpponentFighter);
        Game.clearResumeState(0);

        // In free fight, RIGHT on the versus screen steps through the 9 opponents modulo 9, and
        // FIRE queues the fight screen as next.
        toDifficulty();                                   // free fight: choose the opponent, then fight
        key(FIRE);
        waitPhase(1);
        selectFighter(1);
        key(FIRE);
        waitPhase(4);
        assertEquals(1, Game.playerFighter);
        int before = Game.opponentFighter;
        key(RIGHT);
        assertEquals((before + 1) % 9, Game.opponentFighter);
        key(FIRE);
        assertSame(Game.screens[2], get(Game.screenManager, "next"));
        toMenu();
    }

    @Test
    public void job6Options() throws Exception {
        // Options page (kind 1). The volume item starts at 4; FIRE wraps it to 0 and stops the
        // music, and FIRE again sets 1 and plays track 17.
        Game.musicVolume = 4;
        Game.vibration = true;
        Game.timeLimitIndex = 0;
        toMenu();
        keys(DOWN, FIRE);
        assertEquals(1, kind());
        assertEquals(4, menu().getItem(0).value);
        key(FIRE);                                        // volume wraps to off, music stops
        assertEquals(0, Game.musicVolume);
        assertFalse(Game.sfx.isMusicPlaying());
        key(FIRE);
        assertEquals(1, Game.musicVolume);
        assertEquals(17, Game.sfx.currentMusic);
        keys(DOWN, FIRE);
        assertFalse(Game.vibration);
        // The time limit index goes 0, 1, 2, then back to 0, and the FIRE after the assert leaves
        // it at 1.
        keys(DOWN, FIRE, FIRE);
        assertEquals(2, Game.timeLimitIndex);
        key(FIRE);
        assertEquals(0, Game.timeLimitIndex);
        key(FIRE);
        key(RSK);                                         // Back saves the options
        assertEquals(0, kind());
        assertEquals(1, menu().getIndex());
        // After the statics are overwritten, Game.load() must bring back the values that Back
        // saved.
        Game.musicVolume = 3; Game.vibration = true; Game.timeLimitIndex = 0;
        Game.load();
        assertEquals(1, Game.musicVolume);
        assertFalse(Game.vibration);
        assertEquals(1, Game.timeLimitIndex);

        String english = Strings.getString(0);
        // The language page (kind 13) is reached from the options with UP from the top entry.
        // Choosing the second language reloads the menu on that page with new strings and status
        // text 19.
        keys(FIRE, UP, FIRE);                             // language page: Deutsch reloads the menu
        assertEquals(13, kind());
        keys(DOWN, FIRE);
        waitMenu();
        assertEquals(1, Game.language);
        assertEquals(13, kind());
        assertFalse(english.equals(Strings.getString(0)));
        assertEquals(Strings.getString(19), get(ms, "statusText"));
        keys(UP, FIRE);
        waitMenu();
        assertEquals(english, Strings.getString(0));
        // Music is stopped so later tests run silently.
        Game.musicVolume = 0;
        Game.sfx.stopAll();
    }

    @Test
    public void job7HelpAndTraining() throws Exception {
        toMenu();
        // Help page (kind 2): the first entry shows string 46 and the second string 45. Holding
        // DOWN for 40 frames must scroll the second text.
        keys(DOWN, DOWN, FIRE);
        assertEquals(2, kind());
        key(FIRE);
        assertEquals(12, kind());
        assertEquals(Strings.getString(46), dialog().body);
        key(RSK);
        keys(DOWN, FIRE);
        assertEquals(12, kind());
        assertEquals(Strings.getString(45), dialog().body);
        Game.screenManager.keyPressed(DOWN);              // holding DOWN scrolls the text
        for (int i = 0; i < 40; i++) step(1);
        assertTrue(((Integer) get(dialog(), "scroll")).intValue() > 0);
        Game.screenManager.keyReleased(DOWN);
        key(RSK);
        assertEquals(2, kind());
        assertEquals(1, menu().getIndex());
        // With the intro pending, the training entry starts mode 4 (fighter 0 against 4), clears
        // the flag and queues the fight screen.
        Game.introPending = true;
        keys(DOWN, FIRE);                                 // training fight
        assertEquals(4, Game.mode);
        assertEquals(0, Game.playerFighter);
        assertEquals(4, Game.opponentFighter);
        assertFalse(Game.introPending);
        assertSame(Game.screens[2], get(Game.screenManager, "next"));
        toMenu();
    }

    @Test
    public void job8Cheats() throws Exception {
        // All cheats off and nothing unlocked. The first digit sequence on the About page sets
        // unlockCheat, level 8 and tier 2, and reloads the menu with an unlock notice.
        Game.unlockCheat = Game.fightCheat = Game.aiCheat = false;
        Game.unlockedLevel = 0; Game.shownLevel = 0; Game.tier = 0; Game.shownTier = 0;
        toMenu();
        keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, kind());
        keys('2', '4', '2', '6', '7', '4', '6', '6');
        waitMenu();
        assertTrue(Game.unlockCheat);
        assertEquals(8, Game.unlockedLevel);
        assertEquals(2, Game.tier);
        key(FIRE);                                        // close the unlock notice
        assertEquals(4, kind());
        // The second sequence sets only fightCheat and the third sets aiCheat; all cheats are
        // reset afterwards.
        keys('4', '5', '2', '3', '4', '8', '7');
        assertTrue(Game.fightCheat);
        assertFalse(Game.aiCheat);
        keys('7', '9', '4', '8', '2', '4', '2', '4');
        assertTrue(Game.aiCheat);
        step(3);
        Game.unlockCheat = Game.fightCheat = Game.aiCheat = false;
        key(RSK);
    }

    // ---- menu rules ----

    @Test
    public void locksSkipLockedEntries() throws Exception {
        // With level 7 fighter 8 stays hidden: LEFT from 0 wraps to 7 and DOWN moves a row of 4.
        // Once 8 is unlocked, rows hold 5, so UP from 4 reaches 8 and UP again reaches 3.
        Game.unlockedLevel = 7; Game.shownLevel = 7; Game.tier = 0; Game.shownTier = 0;
        toDifficulty();
        key(UP);                                          // Normal is skipped upwards too
        assertEquals(0, menu().getIndex());
        key(FIRE);
        waitPhase(1);
        selectFighter(0);
        keys(LEFT);                                       // fighter 8 is hidden while locked: 0 wraps to 7
        assertEquals(7, selected());
        key(RIGHT);
        assertEquals(0, selected());
        key(DOWN);                                        // 4 per row
        assertEquals(4, selected());
        Game.unlockedLevel = 8;
        Game.shownLevel = 8;
        key(UP);                                          // 5 per row: 4 + 5 = 9 is the 9th fighter (8)
        assertEquals(8, selected());
        key(UP);                                          // and back up a row of 5
        assertEquals(3, selected());
        key(RSK);
        waitMenu();
    }

    @Test
    public void backNavigationAndOptionCycling() throws Exception {
        // Three pages are registered: kind 0 is the root, kind 5 sits under root item 0, and kind
        // 6 sits both under path {0, 0} and under root item 2. Each path lists item indexes from
        // the root.
        MenuModel m = new MenuModel();
        MenuItem[] main = { new MenuItem("a", null), new MenuItem("b", null), new MenuItem("c", null) };
        MenuItem[] sub = { new MenuItem("x", null), new MenuItem("v", new String[] { "0", "1", "2" }) };
        MenuItem[] shared = { new MenuItem("s", null) };
        m.addNode(0, null, main);
        m.addNode(5, new int[] { 0 }, sub);
        m.addNode(6, new int[] { 0, 0 }, shared);
        m.addNode(6, new int[] { 2 }, shared);
        m.jumpTo(0, 0);
        m.moveUp();                                       // the cursor wraps both ways
        assertEquals(2, m.getIndex());
        m.moveDown();
        assertEquals(0, m.getIndex());
        m.enter();
        assertEquals(5, m.getKind());
        m.moveDown();
        // Three enters step the three-valued option 0 to 1 to 2 and back to 0; the page stays kind
        // 5.
        m.enter();                                        // an option steps its value and wraps
        m.enter();
        m.enter();
        assertEquals(5, m.getKind());
        assertEquals(0, sub[1].value);
        assertEquals("v 0", sub[1].label());
        m.moveDown();
        m.enter();
        assertEquals(6, m.getKind());
        m.goBack(0);                                      // back to the parent it came from
        assertEquals(5, m.getKind());
        m.goBack(0);
        assertEquals(0, m.getKind());
        // On the root page goBack(i) selects item i instead of leaving.
        m.goBack(2);                                      // on the root page it selects the index
        assertEquals(0, m.getKind());
        assertEquals(2, m.getIndex());
        m.enter();                                        // the same page under a second parent
        assertEquals(6, m.getKind());
        m.enter();                                        // no page under a plain item: stays
        assertEquals(6, m.getKind());
        // dropNode removes kind 6 under both of its parents.
        m.dropNode(6);
        m.goBack(2);
        assertEquals(0, m.getKind());
        m.enter();                                        // dropped pages are gone
        assertEquals(0, m.getKind());
    }

    @Test
    public void cheatBuffer() throws Exception {
        // Digits collect only while they begin some code. '9' after "452" empties the buffer,
        // CLEAR removes one digit, and completing a code sets its flag and empties the buffer. Off
        // the About page digits are ignored.
        Game.unlockCheat = Game.fightCheat = Game.aiCheat = false;
        toMenu();
        keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, kind());
        keys('4', '5', '2');
        assertEquals("452", get(ms, "cheatBuffer"));
        key('9');                                         // no code starts so: dropped
        assertEquals("", get(ms, "cheatBuffer"));
        keys('4', '5', '2', CLEAR);                       // CLEAR takes the last digit back
        assertEquals("45", get(ms, "cheatBuffer"));
        keys('2', '3', '4', '8', '7');
        assertTrue(Game.fightCheat);
        assertEquals("", get(ms, "cheatBuffer"));
        key(RSK);
        key('0');                                         // digits count only on the About page
        assertEquals("", get(ms, "cheatBuffer"));
        Game.fightCheat = false;
    }
}
