package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.CRC32;

import org.junit.Test;

/** The 3D jobs, shown by program state (the renderer stand-in draws nothing). */
public class SceneTest {
    static Object get(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not those it
        // inherits.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void step(int n, int sleep) throws Exception {
        for (int i = 0; i < n; i++) {
            Game.screenManager.update();
            // The sleep lets time pass, so time-driven screens advance.
            Thread.sleep(sleep);
        }
    }

    static void showAndWait(BaseScreen screen) throws Exception {
        Game.screenManager.switchTo(screen);
        // Ready alone is not enough: the manager must also have made this screen current. The wait
        // gives up after 500 steps.
        for (int i = 0; i < 500 && !(get(Game.screenManager, "current") == screen && screen.isReady()); i++) {
            step(1, 2);
        }
        assertTrue(screen.isReady());
    }

    /** Start-up as the program does: splash, FIRE answers the sound question, then the splash's own switch to the menu. */
    static MenuScreen bootToMenu() throws Exception {
        TestSupport.init();
        Game.showLanguageMenu = false;
        new Main.MainMIDlet();
        showAndWait(Game.screens[1]);
        // -5 is FIRE: it answers the sound question.
        Game.screenManager.keyPressed(-5);
        Game.screenManager.keyReleased(-5);
        step(2, 2);
        showAndWait(Game.screens[0]);
        return (MenuScreen) Game.screens[0];
    }

    static RenderNode body(Agent agent) throws Exception {
        return (RenderNode) get(agent.figure, "body");
    }

    @Test
    public void menuBackgroundFightersFightUnderFollowingCamera() throws Exception {
        MenuScreen menu = bootToMenu();
        Agent left = (Agent) get(menu, "leftFighter");
        Agent right = (Agent) get(menu, "rightFighter");
        Body3D camera = (Body3D) get(menu, "camera");
        Node pivot = (Node) get(menu, "cameraPivot");
        int advanced = 0, moved = 0, cameraMoved = 0;
        for (int i = 0; i < 250; i++) {
            int frame = body(left).getCurrentFrame();
            // One weighted sum of four coordinates, so a change in any of them almost always
            // changes the value.
            int where = left.getX() + 7 * left.getZ() + 31 * right.getX() + 127 * right.getZ();
            Vector3D2 eye = camera.worldTransform.getTranslationCopy();
            step(1, 12);
            int f = body(left).getCurrentFrame();
            // Only a step of one or two frames counts as advancing; a wrap back to the start does
            // not.
            if (f == frame + 1 || f == frame + 2) {
                advanced++;
            }
            if (where != left.getX() + 7 * left.getZ() + 31 * right.getX() + 127 * right.getZ()) {
                moved++;
            }
            Vector3D2 now = camera.worldTransform.getTranslationCopy();
            if (now.x != eye.x || now.z != eye.z) {
                cameraMoved++;
            }
            // the rig turns the eye to the pivot: the camera's +Z axis points from the pivot to the eye
            Vector3D2 back = now.difference(pivot.worldTransform.getTranslationCopy(), new Vector3D2());
            back.normalize();
            assertTrue(back.dot(camera.worldTransform.getZAxis()) > 4050);
        }
        assertTrue("animation frames advance: " + advanced, advanced > 50);
        assertTrue("fighters move: " + moved, moved > 0);
        assertTrue("camera follows: " + cameraMoved, cameraMoved > 5);
    }

    static int[] keys(String file) throws Exception {
        InputStream in = SceneTest.class.getResourceAsStream(file);
        // The file holds comma-separated integers.
        String[] parts = new String(in.readAllBytes(), "US-ASCII").split(",");
        int[] keys = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            keys[i] = Integer.parseInt(parts[i]);
        }
        return keys;
    }

    /** Frames of the special move seen by followShot: first, and the one it stopped at (-1 while playing). */
    static int moveStart, moveEnd;

    /**
     * Steps while shot {@code index} runs; each advanced frame the eye must sit on cam_index, placed by the player's
     * model. If {@code mover} is given, its move's animation must go forward frame by frame and stay on the frame it stops at.
     */
    static int followShot(RaceScene race, Body3D car, int index, Agent mover) throws Exception {
        int[] k = keys("/data/cameras/cam_" + index + ".txt");
        Timeline shot = ((Timeline[]) get(race, "cameraPaths"))[index];
        int checked = 0;
        // Stops when the shot ends or the scene moves on to another path.
        while (shot.isRunning() && ((Integer) get(race, "pathIndex")).intValue() == index) {
            int before = shot.elapsed;
            Transform placed = new Transform();
            // Copied before the step, because the step may move pathTransform.
            placed.copyFrom((Transform) get(race, "pathTransform"));
            int frame = mover == null ? 0 : body(mover).getCurrentFrame();
            step(1, 8);
            if (mover != null && mover.state == 30) {
                int f = body(mover).getCurrentFrame();
                // In the move, each step advances at most three frames; once it has stopped, every
                // later frame must equal the stop frame.
                assertTrue(f >= frame && f <= frame + 3 && (moveEnd < 0 || f == moveEnd));
                if (!body(mover).isPlaying()) {
                    moveEnd = f;
                }
            }
            // Nothing to check when the shot's time did not advance or is past the last key, where
            // there is no segment to interpolate.
            if (shot.elapsed == before || shot.elapsed >= k[k.length - 4]) {
                continue;
            }
            int i = 0;
            // Finds the first segment whose end key is at or after the shot's time.
            while (k[i + 4] < shot.elapsed) {
                i += 4;
            }
            // t is the fraction of the segment in 1/4096ths: keys at 0 and 1000 with elapsed 250
            // give 1024, and an x going from 0 to 400 gives 100.
            int t = ((shot.elapsed - k[i]) << 12) / (k[i + 4] - k[i]);
            Vector3D2 local = new Vector3D2(k[i + 1] + (t * (k[i + 5] - k[i + 1]) >> 12),
                    k[i + 2] + (t * (k[i + 6] - k[i + 2]) >> 12), k[i + 3] + (t * (k[i + 7] - k[i + 3]) >> 12));
            // the player's model may move in the same step, before or after the camera is placed
            Vector3D2 e = placed.transformVector(local, new Vector3D2());
            Vector3D2 e2 = ((Transform) get(race, "pathTransform")).transformVector(local, new Vector3D2());
            // A summed error of up to 6 is allowed, against either placement.
            assertTrue(car.getX() + "," + car.getY() + "," + car.getZ() + " vs " + e + e2,
                    Math.abs(car.getX() - e.x) + Math.abs(car.getY() - e.y) + Math.abs(car.getZ() - e.z) <= 6
                    || Math.abs(car.getX() - e2.x) + Math.abs(car.getY() - e2.y) + Math.abs(car.getZ() - e2.z) <= 6);
            checked++;
        }
        return checked;
    }

    @Test
    public void fightAnimationsEndAndCameraFollowsItsShots() throws Exception {
        bootToMenu();
        Game.mode = 2;
        Game.playerFighter = 0;
        Game.opponentFighter = 1;
        Game.aiCheat = true;
        RaceScene race = (RaceScene) Game.screens[2];
        showAndWait(race);
        Agent player = (Agent) get(race, "player");
        Body3D car = (Body3D) get(race, "camera");
        // the round opens with shot 27
        assertEquals(27, ((Integer) get(race, "pathIndex")).intValue());
        assertTrue(followShot(race, car, 27, null) > 20);
        // the AI cheat ('7') holds the opponent; special move: hold '*', then down, left (Agent.specialKeys) -> shot kind*3
        Game.screenManager.keyPressed(55);
        Game.screenManager.keyReleased(55);
        for (int i = 0; i < 300 && player.state != 30; i++) {
            // The key sequence is only sent from state 1.
            if (player.state == 1) {
                Game.screenManager.keyPressed(42);
                step(1, 2);
                Game.screenManager.keyPressed(-2);
                step(1, 2);
                Game.screenManager.keyPressed(-3);
                Game.screenManager.keyReleased(-2);
                Game.screenManager.keyReleased(-3);
                Game.screenManager.keyReleased(42);
            }
            step(1, 8);
        }
        assertEquals(30, player.state);
        // The special move switches the camera to shot kind * 3.
        assertEquals(player.kind * 3, ((Integer) get(race, "pathIndex")).intValue());
        // the shot runs through the move, which plays frame by frame and stops at its last frame
        moveStart = body(player).getCurrentFrame();
        int last = StageCharacter.frameRanges[player.kind][player.figure.anim][1];
        // -1 marks the move as still playing when followShot starts.
        moveEnd = -1;
        assertTrue(followShot(race, car, player.kind * 3, player) > 10);
        assertTrue(moveEnd > moveStart);
        assertEquals(last, moveEnd);
    }

    @Test
    public void copiedCameraKeepsItsOwnFrustum() {
        Body3D camera = Body3D.createBody(176, 220, 720, 100, 32000);
        Body3D copy = (Body3D) camera.copy();
        BoundingSphere ahead = new BoundingSphere();
        ahead.set(400, 0, -1000, 10);
        // a narrower copy: the camera (looking along -Z) still sees the sphere
        copy.setDimensions(200, 100, 32000);
        // update computes the frustum before it is tested.
        camera.update(true);
        assertEquals(2, camera.classifyVisibility(ahead));
        // the copy turned round has the sphere behind it; the camera still sees it
        copy.setRotation(0, 2048, 0);
        copy.update(true);
        assertEquals(0, copy.classifyVisibility(ahead));
        // Turning the copy must not change the original's frustum.
        assertEquals(2, camera.classifyVisibility(ahead));
    }

    static byte[] png(byte[] palette) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PNG file signature.
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        String[] types = {"IHDR", "PLTE", "IEND"};
        // IHDR of a 1x1 image, bit depth 8, colour type 3 (indexed); there is no IDAT, only the
        // palette matters here.
        byte[][] data = {{0, 0, 0, 1, 0, 0, 0, 1, 8, 3, 0, 0, 0}, palette, {}};
        for (int i = 0; i < 3; i++) {
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            new DataOutputStream(chunk).writeBytes(types[i]);
            chunk.write(data[i]);
            CRC32 crc = new CRC32();
            // The CRC covers chunk type and data; the length written before it counts the data
            // alone.
            crc.update(chunk.toByteArray());
            DataOutputStream d = new DataOutputStream(out);
            d.writeInt(data[i].length);
            d.write(chunk.toByteArray());
            d.writeInt((int) crc.getValue());
        }
        return out.toByteArray();
    }

    @Test
    public void pngColorKeyRecoloursTheRangeAndKeepsTheFileValid() throws Exception {
        TestSupport.init();
        ImageFilter filter = new ImageFilter("/data/3d/arenas.bmp");
        // what load() sets for a PNG resource
        filter.mode = 1;
        filter.bytes = png(new byte[] {10, 10, 10, 10, 10, 10, (byte) 200, 0, 0, 12, 9, 10});
        // entries 1..3 near (10,10,10) move to (50,60,70) plus their offset; entry 0 is out of range
        filter.setRange(1, 3);
        // Entry 3 is (12,9,10), offset (+2,-1,0) from the key, so it becomes (52,59,70). Entry 2
        // is far from the key and stays. Entry 0 matches the key but lies outside the range.
        filter.applyColorKey(new int[] {10, 10, 10, 50, 60, 70, 5});
        // The expected file is built by png() with fresh CRCs, so the filter must rewrite the
        // palette chunk's CRC as well.
        assertArrayEquals(png(new byte[] {10, 10, 10, 50, 60, 70, (byte) 200, 0, 0, 52, 59, 70}), filter.getBytes());
    }
}
