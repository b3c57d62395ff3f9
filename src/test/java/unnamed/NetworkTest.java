/*
 * Drives the booted game through its multiplayer menus against a second Bluetooth device emulated
 * in the same JVM. The tests check hosting, searching, rejoining a remembered host, the
 * fighter-select handshake, key and state packets, and disconnects. The class setup starts the
 * in-process emulator and records two stacks: one for the peer, made on a helper thread, and one
 * for the game, on the test thread. Tests flip the test thread between these with onPeer and
 * onGame around each peer-side call, and poll with until, which steps the game a frame at a time.
 * Peers a test builds go into the shared peers vector so the after-each hook can stop them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.bluetooth.LocalDevice;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Issue 8: two players over Bluetooth, on BlueCove's emulator in this JVM. The booted game (static Network) is one
 * player on its own emulated device; the other player is a raw BluetoothServer or DeviceSearch on a second device,
 * driven by the test. BlueCove gives each thread its stack: the test thread switches between the two; the threads
 * DeviceSearch starts use the default stack, so it is set to the side that searches.
 */
public class NetworkTest {
    /**
     * Key codes passed to MenuTest.key, MenuTest.keys and keyPressed: DOWN moves the menu cursor,
     * FIRE selects, and RSK (right soft key) serves as Back and as pause.
     */
    static final int DOWN = -2, RIGHT = -4, FIRE = -5, RSK = -7;
    /**
     * Stack IDs captured in boot. Peer-side Bluetooth calls must run with peerStack set on the
     * calling thread and game-side work with gameStack, or the call lands on the wrong emulated
     * device.
     */
    static Object gameStack, peerStack;
    /**
     * The peer device's friendly name and address, read once in boot. Tests compare menu labels
     * with peerName and connect to peerAddress as if it were a remembered host.
     */
    static String peerName, peerAddress;
    /**
     * Holds every BluetoothServer or DeviceSearch a test creates. leave shuts servers down, aborts
     * searches and empties the vector, so the next test starts with no peers.
     */
    static Vector peers = new Vector();

    /**
     * A polled condition; ok may throw so that checks can use reflection.
     */
    interface Cond {
        boolean ok() throws Exception;
    }

    /** Steps the game until c holds; fails after 20 s. */
    static void until(String what, Cond c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Each failed check steps the game one frame and sleeps 5 ms so emulator threads get time
        // to run. The assert fails only after the deadline, and a condition that already holds
        // never steps the game.
        while (!c.ok()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            MenuTest.step(1);
            Thread.sleep(5);
        }
    }

    static void onPeer() {
        BlueCoveImpl.setThreadBluetoothStackID(peerStack);
    }

    static void onGame() {
        BlueCoveImpl.setThreadBluetoothStackID(gameStack);
    }

    @BeforeClass
    public static void boot() throws Exception {
        // The emulator reads its settings from the properties file named by
        // bluecove.emulator.properties. A short inquiry with no random delay keeps each search
        // inside the 20 s waits.
        File props = File.createTempFile("bluecove", ".properties");
        props.deleteOnExit();
        FileWriter w = new FileWriter(props);
        w.write("deviceInquiryDuration=1\ndeviceInquiryRandomDelay=false\n");
        w.close();
        System.setProperty("bluecove.emulator.properties", props.getPath());
        // The property must be set and the emulator server running before any thread asks for an
        // emulated device.
        EmulatorTestsHelper.startInProcessServer();
        // A separate thread gets its own emulated device, and its stack ID is kept so the test
        // thread can borrow it later via onPeer. join makes sure peerStack, peerName and
        // peerAddress are set before use.
        Thread t = new Thread() {
            public void run() {
                try {
                    EmulatorTestsHelper.useThreadLocalEmulator();
                    peerStack = BlueCoveImpl.getThreadBluetoothStackID();
                    peerName = LocalDevice.getLocalDevice().getFriendlyName();
                    peerAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        t.join();
        // The test thread then gets a second device; MenuTest.boot runs on this thread, so the
        // game starts on gameStack.
        EmulatorTestsHelper.useThreadLocalEmulator();
        gameStack = BlueCoveImpl.getThreadBluetoothStackID();
        Game.musicVolume = 0;
        MenuTest.boot();
    }

    @After
    public void leave() {
        // Network.stop must run on the game's stack. Peers are then stopped whichever test made
        // them; job4 and job7 also call leave mid-test to reset before a second link.
        onGame();
        Network.stop(false);
        for (int i = 0; i < peers.size(); i++) {
            Object p = peers.elementAt(i);
            if (p instanceof BluetoothServer) ((BluetoothServer) p).shutdown();
            else ((DeviceSearch) p).abort();
        }
        peers.removeAllElements();
    }

    /** Main menu -> Play -> Multiplayer (menu page 7). */
    static void toMultiplayer() throws Exception {
        Game.introPending = false;
        MenuTest.toMenu();
        // FIRE opens Play, then three DOWNs and FIRE select the fourth entry, the Bluetooth item
        // per job1; kind 7 confirms the Multiplayer page.
        MenuTest.key(FIRE);
        MenuTest.keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(7, MenuTest.kind());
    }

    /** The other player hosting on the second device. */
    static BluetoothServer host() {
        // Here the game is the side that searches, so the default stack, which DeviceSearch's
        // threads use, is the game's. Only the calling thread switches to peerStack for the
        // constructor and startServer, then back before returning.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(gameStack);
        onPeer();
        BluetoothServer s = new BluetoothServer();
        s.startServer();
        onGame();
        peers.addElement(s);
        return s;
    }

    /** The other player searching from the second device; returns when the search is over. */
    static DeviceSearch search() throws Exception {
        // Here the peer searches, so the default stack is the peer's and its discovery threads run
        // on the second device.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(peerStack);
        onPeer();
        final DeviceSearch d = new DeviceSearch();
        d.startDiscovery();
        onGame();
        peers.addElement(d);
        // state 10 is taken as the search's end. The game keeps stepping while waiting, so a
        // hosting game keeps serving.
        until("search over", new Cond() {
            public boolean ok() {
                return d.state == 10;
            }
        });
        return d;
    }

    /**
     * Updates the peer each poll so its side of the handshake advances. It waits until the peer is
     * open, Network is ready, and the menu is settled in phase 1, the fighter select.
     */
    static void linked(final BluetoothPeer peer) throws Exception {
        until("both linked, fighter select", new Cond() {
            public boolean ok() throws Exception {
                peer.update();
                return peer.open && Network.isReady() && MenuTest.phase() == 1 && MenuTest.settled();
            }
        });
    }

    /** The next packet of the given type the other player receives (others skipped). */
    static byte[] next(final BluetoothPeer peer, final int type) throws Exception {
        // A one-element array lets the anonymous Cond hand the packet out.
        final byte[][] got = new byte[1][];
        until("packet " + type, new Cond() {
            public boolean ok() {
                peer.update();
                // Drains every queued packet. Packets with another type byte are dropped rather
                // than kept, so a later next call cannot see them.
                for (byte[] p = peer.receive(); p != null; p = peer.receive()) {
                    if (p[0] == type) {
                        got[0] = p;
                        return true;
                    }
                }
                return false;
            }
        });
        return got[0];
    }

    /** The game hosts (menu), the other player finds and joins it. */
    static DeviceSearch linkAsHost() throws Exception {
        toMultiplayer();
        // FIRE on the first Multiplayer entry makes the game host. The peer's search must find
        // exactly one service, and prepareConnection(0) joins it.
        MenuTest.key(FIRE);
        DeviceSearch d = search();
        assertEquals(1, d.getServiceCount());
        d.prepareConnection(0);
        linked(d);
        return d;
    }

    /** The other player hosts, the game searches and picks it from the list. */
    static BluetoothServer linkAsClient() throws Exception {
        // The peer hosts before the game searches so the search can find it. DOWN, FIRE picks the
        // second entry; kind 10 is the host list, which must hold one item labelled with the
        // peer's name.
        BluetoothServer s = host();
        toMultiplayer();
        MenuTest.keys(DOWN, FIRE);
        until("host list", new Cond() {
            public boolean ok() throws Exception {
                return MenuTest.kind() == 10;
            }
        });
        assertEquals(1, MenuTest.menu().getCount());
        assertEquals(peerName, MenuTest.menu().getItem(0).label());
        MenuTest.key(FIRE);
        linked(s);
        return s;
    }

    static RaceScene scene() {
        // The race screen is slot 2 of Game.screens; fight compares it with the current screen.
        return (RaceScene) Game.screens[2];
    }

    /**
     * Reads a private field of that RaceScene by reflection, such as its state or its two Agents.
     */
    static Object field(String name) throws Exception {
        Field f = RaceScene.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(scene());
    }

    /** Both pick the first fighter, load, and fight. */
    static void fight(BluetoothPeer peer) throws Exception {
        // The game picks the first fighter and shows the waiting dialog until the peer's choice
        // arrives.
        MenuTest.key(FIRE);
        assertEquals(Strings.getString(62), MenuTest.dialog().body);   // waiting for the other's choice
        // The game sends type 0 with fighter 0, and the peer's identical reply lets loading start.
        assertArrayEquals(new byte[] {0, 0}, next(peer, 0));
        peer.send(new byte[] {0, 0});
        until("loading", new Cond() {
            public boolean ok() throws Exception {
                return MenuTest.current() == scene();
            }
        });
        // After loading, the game sends type 1. After 30 more frames the screen manager's state
        // must still be non-zero, since the peer has not yet reported loaded.
        assertArrayEquals(new byte[] {1, 0}, next(peer, 1));
        MenuTest.step(30);
        assertTrue("waits for the other to load", ((Short) MenuTest.get(Game.screenManager, "state")).shortValue() != 0);
        // The peer's own type-1 packet lets the scene reach state 2, the fight.
        peer.send(new byte[] {1, 0});
        until("fighting", new Cond() {
            public boolean ok() throws Exception {
                return ((Integer) field("state")).intValue() == 2;
            }
        });
    }

    // ---- jobs of issue 8 ----

    @Test
    public void job1BluetoothItemInGameModes() throws Exception {
        // The game-modes menu has four entries with the Bluetooth item last. Opening it sets
        // Game.mode to 3 and lists the host and search entries first.
        assertTrue(Network.isEnabled());
        MenuTest.toMenu();
        Game.introPending = false;
        MenuTest.key(FIRE);
        assertEquals(4, MenuTest.menu().getCount());
        assertEquals(Strings.getString(10), MenuTest.menu().getItem(3).label());
        MenuTest.keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(7, MenuTest.kind());
        assertEquals(3, Game.mode);
        assertEquals(Strings.getString(51), MenuTest.menu().getItem(0).label());
        assertEquals(Strings.getString(52), MenuTest.menu().getItem(1).label());
    }

    @Test
    public void job2HostWaitsBackCancels() throws Exception {
        toMultiplayer();
        MenuTest.key(FIRE);
        // Hosting shows page 8, and a peer search then finds exactly one service.
        assertEquals(8, MenuTest.kind());
        assertEquals(1, search().getServiceCount());
        MenuTest.key(RSK);                                 // Back: no longer found
        assertEquals(7, MenuTest.kind());
        // After Back the search finds none, so Back withdraws the service. Hosting again must then
        // link, with the DeviceSearch in state 2.
        assertEquals(0, search().getServiceCount());
        DeviceSearch d = linkAsHost();                     // hosting again: found, joined
        assertTrue(Network.isServerMode());
        assertEquals(2, d.state);
    }

    @Test
    public void job3SearchListsHostOrNone() throws Exception {
        toMultiplayer();
        MenuTest.keys(DOWN, FIRE);
        // With no host, the search ends in dialog 64 back on page 7. A second search with the peer
        // hosting then links the game as client.
        until("no device found", new Cond() {
            public boolean ok() throws Exception {
                return Strings.getString(64).equals(MenuTest.dialog().body) && MenuTest.kind() == 7;
            }
        });
        BluetoothServer s = linkAsClient();
        assertFalse(Network.isServerMode());
        assertEquals(2, s.state);
    }

    @Test
    public void job4RejoinRememberedHostAfterRestart() throws Exception {
        // A client link, then leave, Network.shutdown and initialize(3) act as a restart. The host
        // just joined must be remembered as entry 0 and shown as the third Multiplayer item.
        linkAsClient();
        leave();
        Network.shutdown();                                // exit and start again: the list is kept in "FLBluetooth"
        Network.initialize(3);
        assertEquals(peerName, Network.peerName(0));
        toMultiplayer();
        assertEquals(Strings.getString(53) + ": " + peerName, MenuTest.menu().getItem(2).label());
        MenuTest.keys(DOWN, DOWN, FIRE);                   // host not running: none found, and no search left behind
        until("no device found", new Cond() {
            public boolean ok() throws Exception {
                return Strings.getString(64).equals(MenuTest.dialog().body) && MenuTest.kind() == 7;
            }
        });
        // Once the peer hosts, the same remembered item joins it directly, with no host list in
        // between.
        BluetoothServer s = host();
        toMultiplayer();
        MenuTest.keys(DOWN, DOWN, FIRE);
        linked(s);
        assertFalse(Network.isServerMode());
    }

    @Test
    public void job4RememberedHostAfterOneWithoutName() throws Exception {
        // Writes Network's remembered-host tables by reflection: slot 0 holds an address with an
        // empty name, slot 1 holds the peer, and slot 2 is empty. The peer must appear as the
        // fourth item, and choosing it must link.
        String[] a = (String[]) slots("serverAddresses"), n = (String[]) slots("serverNames");
        a[0] = "0B1000000099";                             // remembered: a host with an empty name, the other player
        n[0] = "";
        a[1] = peerAddress;
        n[1] = peerName;
        a[2] = n[2] = "";
        BluetoothServer s = host();
        toMultiplayer();
        assertEquals(4, MenuTest.menu().getCount());
        assertEquals(Strings.getString(53) + ": " + peerName, MenuTest.menu().getItem(3).label());
        MenuTest.keys(DOWN, DOWN, DOWN, FIRE);
        linked(s);
    }

    /**
     * Reads a static Network field. The arrays it returns are the ones Network holds, so writes to
     * them change Network's own tables.
     */
    static Object slots(String name) throws Exception {
        Field f = Network.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void job5BothPickWaitLoadStart() throws Exception {
        fight(linkAsHost());                               // the asserts are in fight()
        // Both sides chose fighter 0, so the recorded opponent fighter must be 0.
        assertEquals(0, Game.opponentFighter);
    }

    @Test
    public void job6ClientKeysDriveHostReplays() throws Exception {
        BluetoothServer s = linkAsClient();
        fight(s);
        // On the client game, a key press and its release must each reach the host as one 5-byte
        // packet, of type 3 and type 4 respectively.
        Game.screenManager.keyPressed(FIRE);
        MenuTest.step(2);
        byte[] down = next(s, 3);
        Game.screenManager.keyReleased(FIRE);
        MenuTest.step(2);
        byte[] up = next(s, 4);
        assertEquals(5, down.length);
        assertEquals(5, up.length);
        // The peer sends a type-5 packet built field by field: byte, boolean, byte, long, then two
        // int pairs, 1+1+1+8+16 = 27 bytes. The client must apply 40 to its opponent and 20 to its
        // player, the host's view with sides swapped.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(5);
        o.writeBoolean(false);
        o.writeByte(-1);
        o.writeLong(0);
        o.writeInt(-1);
        o.writeInt(40);                                    // the host's own fighter
        o.writeInt(-1);
        o.writeInt(20);                                    // the client's fighter, as the host runs it
        s.send(b.toByteArray());
        until("replayed", new Cond() {
            public boolean ok() throws Exception {
                return ((Agent) field("opponent")).fame == 40 && ((Agent) field("player")).fame == 20;
            }
        });
    }

    @Test
    public void job7LeavingEndsMatchOnBothSides() throws Exception {
        DeviceSearch d = linkAsHost();
        fight(d);
        // The peer's {-1} packet followed by a disconnect must bring the game back to MenuTest.ms
        // showing dialog 54.
        d.send(new byte[] {-1});                           // the other leaves
        d.disconnect(false);
        until("connection lost dialog", new Cond() {
            public boolean ok() throws Exception {
                return MenuTest.current() == MenuTest.ms && Strings.getString(54).equals(MenuTest.dialog().body);
            }
        });
        // The test resets, then links as client. RSK during the fight must end the match, leave
        // the peer idle and report Network disconnected.
        leave();
        final BluetoothServer s = linkAsClient();
        fight(s);
        MenuTest.key(RSK);                                 // pause leaves the match
        until("other side idle", new Cond() {
            public boolean ok() {
                s.update();
                return s.isIdle();
            }
        });
        assertTrue(Network.isDisconnected());
    }

    // ---- packets the jobs rest on (two raw peers) ----

    /** A raw pair: server on the second device, client joins it by address (as a remembered host). */
    static BluetoothPeer[] pair() throws Exception {
        return pair(0);
    }

    /** The same, the client's search thread held up for hold ms as it starts its service search. */
    static BluetoothPeer[] pair(long hold) throws Exception {
        // The server runs on the peer's device. The DeviceSearch is made on the test thread with
        // gameStack, so the game's device acts as the client.
        final BluetoothServer s = host();
        final DeviceSearch d = new DeviceSearch();
        peers.addElement(d);
        // searchForService starts while searchLock is held, so pair(hold) keeps the search thread
        // waiting on the lock for hold ms; with 0 the lock is released at once.
        synchronized (d.searchLock) {
            d.searchForService(peerAddress, peerName);
            Thread.sleep(hold);
        }
        until("hello both ways", new Cond() {
            public boolean ok() {
                // Both sides are updated each poll, and the pair is returned once both report
                // open.
                s.update();
                d.update();
                return s.open && d.open;
            }
        });
        return new BluetoothPeer[] {s, d};
    }

    @Test
    public void helloOpensBothSidesAndIsNoData() throws Exception {
        BluetoothPeer[] p = pair();
        for (int i = 0; i < 2; i++) {
            // After the handshake both sides are in state 2, not idle, and the handshake leaves no
            // packet to receive.
            assertEquals(2, p[i].state);
            assertFalse(p[i].isIdle());
            assertNull(p[i].receive());
        }
    }

    @Test
    public void serviceSearchEndingBeforeTheWaitStillConnects() throws Exception {
        assertEquals(2, pair(500)[1].state);               // BlueCove reports the search's end 100 ms on: thread still held
    }

    @Test
    public void packetsArriveWholeInOrder() throws Exception {
        final BluetoothPeer[] p = pair();
        // Two 5-byte packets and one 2-byte packet from client to server must arrive as three
        // packets, unsplit and unmerged, in sending order, leaving the queue empty.
        p[1].send(new byte[] {3, 0, 0, 0, 7});
        p[1].send(new byte[] {4, 0, 0, 0, 7});
        p[1].send(new byte[] {6, 2});
        until("three packets", new Cond() {
            public boolean ok() {
                p[0].update();
                return p[0].packets.size() == 3;
            }
        });
        assertArrayEquals(new byte[] {3, 0, 0, 0, 7}, p[0].receive());
        assertArrayEquals(new byte[] {4, 0, 0, 0, 7}, p[0].receive());
        assertArrayEquals(new byte[] {6, 2}, p[0].receive());
        assertNull(p[0].receive());
    }

    @Test
    public void goodbyeClosesTheOtherSide() throws Exception {
        final BluetoothPeer[] p = pair();
        // The server's {-1} must leave the client idle, not open and not connected, with nothing
        // queued.
        p[0].send(new byte[] {-1});
        until("bye", new Cond() {
            public boolean ok() {
                p[1].update();
                return p[1].isIdle();
            }
        });
        assertFalse(p[1].open);
        assertFalse(p[1].connected);
        assertNull(p[1].receive());
    }

    @Test
    public void lostLinkGoesIdleOnSend() throws Exception {
        final BluetoothPeer[] p = pair();
        // With no goodbye, the server learns of the loss only when a send fails, so the poll keeps
        // sending until it goes idle.
        p[1].disconnect(false);                            // closed without a goodbye
        until("send fails", new Cond() {
            public boolean ok() {
                p[0].send(new byte[] {0, 0});
                return p[0].isIdle();
            }
        });
        assertFalse(p[0].open);
    }
}
