/*
 * Checks that resources named in the game's sources exist and load through the game's own loaders.
 * It also checks that all five languages have full, mostly translated string tables whose tutorial
 * and hint texts fit their space. Each sound path must open with a WAV or MIDI header. Names are
 * gathered by regex over the main source files, so a new literal gets checked without changing the
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Every resource the code names loads through the game's own loaders. */
public class ResourcesTest {
    @BeforeClass
    public static void phone() throws Exception {
        TestSupport.init();
    }

    /** The resource names written in the game's source (e.g. "/data/2d/128x160/x.png", "arenas.bmp"). */
    static TreeSet<String> named(String regex) throws Exception {
        TreeSet<String> names = new TreeSet<String>();
        for (File f : new File("src/main/java/unnamed").listFiles()) {
            // Takes only quoted literals that match the regex exactly. The TreeSet sorts them and
            // drops duplicates, and an empty result fails so a broken pattern cannot pass with
            // nothing checked.
            Matcher m = Pattern.compile("\"(" + regex + ")\"").matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            while (m.find()) {
                names.add(m.group(1));
            }
        }
        assertFalse(regex, names.isEmpty());
        return names;
    }

    @Test
    public void imagesMeshesTexturesAndCameraPathsLoad() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Loader output is captured, and the final assert fails if the log holds any of the listed
        // words. The finally restores System.out even when an assert fails.
        System.setOut(new PrintStream(log, true));
        try {
            for (String path : named("/data/2d/[^\"]+\\.png")) {
                assertNotNull(path, ResourceLoader.loadImage(path));
            }
            new LoadingScreen(); // its loading frames, named in a loop
            for (String name : named("[a-z_]+\\.bmp")) {
                assertEquals(name, 0, new ImageFilter(Paths.textureDir + name).mode); // an 8-bit BMP
            }
            int meshes = 0;
            // Probes ids 0 to 999; more than nine of them must produce a node.
            for (int id = 0; id < 1000; id++) {
                if (NodeFactory.createNode(id) != null) { // every id the factory maps reads its .mbac/.mtra
                    meshes++;
                }
            }
            assertTrue(meshes > 9);
            Method camera = RaceScene.class.getDeclaredMethod("loadCameraPath", String.class);
            camera.setAccessible(true);
            RaceScene scene = new RaceScene();
            for (int i = 0; i < 30; i++) { // RaceScene's 30 camera and target paths: (time, x, y, z) keys
                for (String kind : new String[] {"cam_", "target_"}) {
                    int[] keys = (int[]) camera.invoke(scene, "/data/cameras/" + kind + i + ".txt");
                    // Each path must yield at least two keys of four ints each: a length of at
                    // least 8 and a multiple of 4.
                    assertTrue(kind + i, keys != null && keys.length >= 8 && keys.length % 4 == 0);
                }
            }
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString(), log.toString().matches("(?s).*(verschl|loadCameraPath|ERROR).*"));
    }

    @Test
    public void fiveLanguagesReadWhole() throws Exception {
        Strings strings = new Strings();
        String[] english = new String[211];
        // Language 0 is the reference. Each later language fails if 30 or more of its 211 strings
        // equal language 0's text.
        for (int lang = 0; lang < 5; lang++) {
            strings.setLanguage(lang);
            int same = 0;
            for (int i = 0; i < 211; i++) {
                String s = Strings.getString(i);
                assertTrue(lang + ":" + i, s != null && s.length() > 0 && !s.equals("<ERROR|LANG>"));
                if (lang == 0) {
                    english[i] = s;
                } else if (s.equals(english[i])) {
                    same++;
                }
            }
            assertTrue("translated " + lang, same < 30);
            // GameHud's tutorial legend is as wide as "hold" (159): "press" (158) must fit in it
            int hold = 0;
            // Wraps the hold text at 71 and takes the widest line; the press text, unwrapped, must
            // be no wider.
            for (String line : TextRenderer.wrap(Strings.getString(159), 71)) {
                hold = Math.max(hold, TextRenderer.width(line));
            }
            assertTrue(lang + ": " + Strings.getString(158), TextRenderer.width(Strings.getString(158)) <= hold);
            TextRenderer.setFont((byte) 1);                // the fame hints' title (122) is one line
            // In font 1, string 122 must fit within 176 - 4 = 172 pixels. Font 0 is set back
            // before the next language.
            assertTrue(lang + ": " + Strings.getString(122), TextRenderer.width(Strings.getString(122)) <= 176 - 4);
            TextRenderer.setFont((byte) 0);
        }
    }

    @Test
    public void soundPlayersFilesOpen() throws Exception {
        Field table = SoundPlayer.class.getDeclaredField("resourcePaths");
        table.setAccessible(true);
        // Reads SoundPlayer's private path table. Each file's first four bytes must be "RIFF" for
        // .wav paths and "MThd" for all others.
        for (String path : (String[]) table.get(null)) {
            InputStream in = SoundPlayer.class.getResourceAsStream(path);
            assertNotNull(path, in);
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals(path, path.endsWith(".wav") ? "RIFF" : "MThd", new String(head, "ISO-8859-1"));
            in.close();
        }
    }
}
