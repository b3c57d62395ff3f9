/*
 * Provides the start-up helpers shared with SavingTest and tests the first-start questions, music,
 * the loading animation, pause and quit. Every test works by building a new MainMIDlet over one
 * emulator. It then calls the screen manager's update in short sleeps, sends keys through
 * keyPressed and keyReleased, and reads private fields by reflection. Game statics and the
 * in-memory record stores persist between tests, and only some tests call deleteStores. The
 * NAME_ASCENDING order makes the run order of the tests fixed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Main.MainMIDlet;

/** Issue 3: start-up, sound, loading animation, pause and quit, run as MainCanvas joins the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
    /**
     * Key codes passed to keyPressed. Elsewhere -7 is back, and 50 and 53 are the digit keys 2 and
     * 5.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5;

    /** A fresh start of the MIDlet; the first screen (SplashScreen) is loaded. */
    static MainMIDlet start() throws Exception {
        // init gives back the same emulator MIDlet on every call, so a new MainMIDlet here behaves
        // like a relaunch that keeps the stores. The five steps let the splash load.
        TestSupport.init();
        MainMIDlet midlet = new MainMIDlet();
        step(5);
        return midlet;
    }

    /** A fresh start that goes to the main menu the way the splash ends. */
    static MainMIDlet startAtMenu() throws Exception {
        MainMIDlet midlet = start();
        // Switches straight to the menu, as the splash does when it ends.
        Game.screenManager.switchTo(Game.screens[0]);
        assertTrue(stepUntilMenu(false));
        // Waiting for 600 gives a margin past the menu's key lock.
        while (Game.screens[0].elapsed < 600) {
            step(1); // the menu ignores keys for its first half second
        }
        return midlet;
    }

    /**
     * The 2 ms sleep after each update lets elapsed time advance between frames.
     */
    static void step(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Game.screenManager.update();
            Thread.sleep(2);
        }
    }

    /**
     * The key is pressed and released in the same call, so it counts as one press. The frames
     * stepped during the next 150 ms by the wall clock let the page animation finish before the
     * next key.
     */
    static void press(int key) throws Exception {
        Game.screenManager.keyPressed(key);
        Game.screenManager.keyReleased(key);
        long end = System.currentTimeMillis() + 150; // the menus animate between pages
        while (System.currentTimeMillis() < end) {
            step(1);
        }
    }

    /** Steps until the main menu runs, skipping each logo and page of the splash with one FIRE; false after 25 s. */
    static boolean stepUntilMenu(boolean skip) throws Exception {
        // Wall-clock deadline of 25 s.
        long end = System.currentTimeMillis() + 25000;
        // Starting at -1 means the first splash page also gets a FIRE. Comparing with the last
        // skipped page sends exactly one FIRE per logoIndex, and only once that splash page is
        // ready.
        int skipped = -1;
        while (!Game.screens[0].isReady()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            int page = ((Integer) field(Game.screens[1], SplashScreen.class, "logoIndex")).intValue();
            if (skip && page != skipped && Game.screens[1].isReady()) {
                skipped = page;
                press(FIRE);
            }
            step(1);
            Thread.sleep(10);
        }
        return true;
    }

    /**
     * Looks up the field on the given type rather than on the owner's runtime class, so private
     * fields declared in a superclass such as StateManager can be read.
     */
    static Object field(Object owner, Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void deleteStores() throws Exception {
        // The emulator must exist before RecordStore can be used. listRecordStores returns null
        // when there are no stores, which the loop guards against.
        TestSupport.init();
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    @Test
    public void job1FirstStartAsksLanguageThenSoundThenIntroThenMenu() throws Exception {
        deleteStores();
        Game.showLanguageMenu = true;
        Game.language = 0;
        Game.musicVolume = 0;
        start();
        // One DOWN selects language 1.
        press(DOWN);
        press(FIRE); // Deutsch
        assertEquals(1, Game.language);
        assertFalse(Game.showLanguageMenu);
        assertEquals("Möchtest du mit Ton spielen?", Strings.getString(43));
        assertEquals("Lade", Strings.getString(182));
        step(5); // the splash loads again, in German, with the sound question
        press(FIRE); // No
        assertEquals(0, Game.musicVolume);
        assertTrue("logos, quote and intro pages lead to the main menu", stepUntilMenu(true));
        // Music 16 is the splash track and 17 is the menu track, as job2 shows.
        assertFalse("no music with No", Game.sfx.currentMusic == 16 || Game.sfx.currentMusic == 17);
    }

    @Test
    public void job2SoundYesStartsSplashMusicThenMenuTrack() throws Exception {
        Game.showLanguageMenu = false;
        Game.musicVolume = 0;
        start();
        press(UP);
        press(FIRE); // Yes
        // Yes sets the volume to 4 and starts track 16 while the splash is still running.
        assertEquals(4, Game.musicVolume);
        assertEquals(16, Game.sfx.currentMusic);
        Game.screenManager.switchTo(Game.screens[0]);
        assertTrue(stepUntilMenu(false));
        assertEquals(17, Game.sfx.currentMusic);
    }

    @Test
    public void job3LoadingAnimationRunsWhileAScreenLoads() throws Exception {
        start();
        // StateManager's private loading screen runs only while the next screen is loading.
        LoadingScreen loading = (LoadingScreen) field(Game.screenManager, StateManager.class, "loadingScreen");
        assertFalse(loading.running);
        Game.screenManager.switchTo(Game.screens[0]);
        step(1);
        assertTrue(loading.running);
        assertFalse(Game.screens[0].isReady());
        assertTrue(stepUntilMenu(false));
        assertFalse(loading.running);
    }

    @Test
    public void job4PauseShowsPromptAndFireResumes() throws Exception {
        MainMIDlet midlet = startAtMenu();
        BaseScreen menu = Game.screens[0];
        // Drawing is redirected to an offscreen image so its pixels can be read.
        Image screen = Image.createImage(Game.screenWidth, Game.screenHeight);
        Game.graphics = screen.getGraphics();
        midlet.pauseApp();
        assertTrue(Game.screenManager.paused);
        long elapsed = menu.elapsed;
        // While the game is paused, elapsed on the menu stays frozen even after a key and further
        // steps.
        press(50); // another key (2) does not resume
        Thread.sleep(20);
        step(3);
        assertTrue(Game.screenManager.paused);
        assertEquals(elapsed, menu.elapsed);
        int[] rgb = new int[Game.screenWidth * Game.screenHeight];
        screen.getRGB(rgb, 0, Game.screenWidth, 0, 0, Game.screenWidth, Game.screenHeight);
        assertEquals(0x0E0E0E, rgb[0] & 0xFFFFFF);
        // More than 20 pure-white pixels stand for the prompt text.
        int white = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
                white++;
            }
        }
        assertTrue("the prompt (string 183) is drawn", white > 20);
        // Key 53, the 5 key, ends the pause, and elapsed starts moving again.
        press(53);
        assertFalse(Game.screenManager.paused);
        Thread.sleep(20);
        step(3);
        assertTrue(menu.elapsed > elapsed);
    }

    @Test
    public void job5QuitFromMainMenuEndsTheMidlet() throws Exception {
        MainMIDlet midlet = startAtMenu();
        // Four DOWN presses reach Quit, the fifth entry. FIRE only opens the confirmation, so the
        // MIDlet is not yet destroyed.
        for (int i = 0; i < 4; i++) {
            press(DOWN); // Play, Options, Help, About, Quit
        }
        press(FIRE);
        assertFalse((Boolean) field(midlet, MainMIDlet.class, "destroyed"));
        press(UP); // Yes
        press(FIRE);
        assertTrue((Boolean) field(midlet, MainMIDlet.class, "destroyed"));
    }

    @Test
    public void stringsWithoutLanguageFileAreErrorMarks() throws Exception {
        start();
        // The string table is shared, so it is switched back to language 0 before the test ends.
        Game.stringTable.setLanguage(6); // no ru.lang shipped
        assertEquals("<ERROR|LANG>", Strings.getString(0));
        assertEquals("<ERROR|LANG>", Strings.getString(210));
        Game.stringTable.setLanguage(0);
        assertEquals("Quit", Strings.getString(4));
    }

    @Test
    public void wrapBreaksAtNewlinesKeepsEmptyLinesAndFitsWidth() throws Exception {
        TestSupport.init();
        TextRenderer.setFont((byte) 0);
        // The limit is the width of "word word w". A third word never fits, so the eight words
        // take four lines of two, giving six lines with TITLE and the empty line.
        String[] lines = TextRenderer.wrap("TITLE\n\nword word word word word word word word", TextRenderer.width("word word w"));
        assertEquals("TITLE", lines[0]);
        assertEquals("", lines[1]);
        assertEquals("word word", lines[2]);
        assertEquals(6, lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(TextRenderer.width(lines[i]) <= TextRenderer.width("word word w"));
        }
        assertEquals(1, TextRenderer.wrap("short", 500).length);
    }
}
