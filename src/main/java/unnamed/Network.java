/*
 * Keeps one process-wide Bluetooth session behind static methods, acting either as a host through
 * BluetoothServer or as a client through DeviceSearch. mode records which one is active (0 none, 1
 * host, 2 client) and activePeer points to it; most calls check initialization and mode, then
 * forward to that peer. Starting takes two steps: startHosting, startBrowsing and joinPeer only
 * set flags, and the next poll launches the server, the inquiry or the direct search. Every poll
 * also updates the peer. A fixed-size list of server addresses and names, with the most recently
 * chosen first, is read from record 1 of the FLBluetooth record store on initialize and written
 * back on shutdown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Network {

    /**
     * Created on first use and reused by later sessions until shutdown.
     */
    private static BluetoothServer server;
    private static DeviceSearch client;

    /**
     * Parallel arrays: entry i of each describes the same server, and slot 0 holds the one last
     * chosen. Both get their size from initialize, and empty strings mark unused slots.
     */
    private static String serverAddresses[];
    private static String serverNames[];

    /**
     * True when the client targets the saved server in slot 0 instead of browsing; it changes what
     * peerLabel returns and how poll starts the client.
     */
    private static boolean serverSelected;
    private static byte mode;

    private static BluetoothPeer activePeer;

    /**
     * Set by resetState when the JSR-82 LocalDevice class can be loaded.
     */
    private static boolean bluetoothSupported = false;

    /**
     * Set by the start methods and consumed by the next poll.
     */
    private static boolean startPending;

    public static boolean debugEnabled = false;

    public static boolean menuShown;

    private static boolean initialized = false;
    
    /**
     * size fixes how many servers are remembered; a stored list is read only up to size entries.
     */
    public static void initialize(int size) {
        serverAddresses = new String[size];
        serverNames     = new String[size];
        resetState();
    }

    private static void resetState() {
        for(int i = 0; i < serverAddresses.length; i++) {
            // Empty strings rather than nulls fill unused slots, so the equals calls in setChoice
            // and writeUTF in shutdown always have a value.
            serverAddresses[i] = new String();
            serverNames[i] = new String();
        }

        server     = null;
        client     = null;
        activePeer = null;
        serverSelected = false;
        startPending   = false;
        mode           = 0;

        // Loading runs after the fill, so any slot it cannot read stays empty.
        loadRecords();

        try {
            // Probing for the class by name keeps the code running where the Bluetooth API is
            // missing; any Throwable, including a missing-class error, marks Bluetooth as
            // unsupported.
            Class.forName("javax.bluetooth.LocalDevice");
            bluetoothSupported = true;
        } catch(Throwable t) {
            bluetoothSupported = false;
        }

        initialized = true;
    }
    
    public static void shutdown() {
        // initialized is cleared first, so calls during or after shutdown are rejected until
        // initialize runs again.
        initialized = false;
        if(serverAddresses != null && serverNames != null) {
            RecordStore recordStore = null;

            try {
                // Opened with create true. Each address and name pair is then written in slot
                // order as two UTF strings, the layout loadRecords reads back.
                recordStore = RecordStore.openRecordStore("FLBluetooth", true);
            } catch(Exception e) {
                e.printStackTrace();
            }
            
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    for(int i = 0; i < serverAddresses.length; i++) {
                        dos.writeUTF(serverAddresses[i]);
                        dos.writeUTF(serverNames[i]);
                    }
                    dos.close();
                    bos.close();
                    try {
                        // Record 1 is overwritten when it already exists.
                        recordStore.setRecord(1, bos.toByteArray(), 0, bos.toByteArray().length);
                    } catch(Exception e) {
                        recordStore.addRecord(bos.toByteArray(),0,bos.toByteArray().length); // record 1 does not exist yet
                    }
                    recordStore.closeRecordStore();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            
        }

        // The lists are emptied, then the peers are shut down or aborted and forgotten, leaving
        // mode 0.
        if(serverAddresses != null) {
            for(int i = 0; i < serverAddresses.length; i++) {
                serverAddresses[i] = null;
                serverNames[i] = null;
            }
        }

        serverAddresses = null;
        serverNames = null;
        mode = 0;

        if(server != null) {
            server.shutdown();
        }

        server = null;

        if(client != null) {
            client.abort();
        }

        client = null;
        activePeer = null;
        serverSelected = false;
    }

    public static boolean isEnabled() {
        return bluetoothSupported;
    }

    /**
     * Like most checks here, it returns false and logs when uninitialized or idle. Otherwise it
     * reports the peer's connecting flag, which DeviceSearch holds true while opening its
     * connection.
     */
    public static boolean isConnecting() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }

        if(mode == 0) {
            log("Error: no active server or client!");
            return false;
        }

        return activePeer.connecting;
    }

    public static boolean isDiscoveryComplete() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }

        if(mode == 0) {
            log("Error: no active server or client!");
            return false;
        }

        // True once the client search has gone through every device and set state 10.
        if(activePeer.state == 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads mode directly without the initialization check, so it is false whenever no session is
     * active.
     */
    public static boolean isServerMode() {
        if(mode == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only picks the host role; the server starts on the next poll.
     */
    public static boolean startHosting() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }

        if(server == null) {
            server = new BluetoothServer();
        }

        activePeer = server;
        mode = 1;
        serverSelected = false;
        startPending   = true;
        return true;
    }

    public static boolean joinPeer(int index) {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }

        if(client == null) {
            client = new DeviceSearch();
        }

        activePeer = client;
        mode = 2;

        // The chosen saved server is swapped into slot 0, which poll passes to searchForService.
        // With index 2, entries 0 and 2 trade places and the rest stay put.
        String temp = serverAddresses[index];
        serverAddresses[index] = serverAddresses[0];
        serverAddresses[0] = temp;

        temp = serverNames[index];
        serverNames[index] = serverNames[0];
        serverNames[0] = temp;

        serverSelected = true;
        startPending = true;
        return true;
    }

    /**
     * Only picks the client role; the inquiry starts on the next poll.
     */
    public static boolean startBrowsing() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }

        if(client == null) {
            client = new DeviceSearch();
        }

        activePeer = client;
        mode = 2;
        serverSelected = false;
        startPending   = true;
        return true;
    }

    /**
     * When browsing, the chosen server is first remembered in the saved list; in both modes the
     * connection is then prepared. serverIndex refers to the records found by the search.
     */
    public static boolean setChoice(int serverIndex) {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }

        if(mode != 2) {
            log("Error: client not active!");
            return false;
        }
        
        if(serverSelected == false) {
            String address = client.getDeviceAddress(serverIndex);
            String name    = client.getDeviceName(serverIndex);

            boolean addressFound = false;
            // An address already in the list moves to slot 0 and trades places with the old first
            // entry: with [A, B, C] and B chosen, the list becomes [B, A, C].
            for(int i = 0; i < serverAddresses.length && addressFound == false; i++)
            if(serverAddresses[i].equals(address)) {
                serverAddresses[i] = serverAddresses[0];
                serverAddresses[0] = address;

                serverNames[i] = serverNames[0];
                serverNames[0] = name;
                addressFound = true;
            }

            if(addressFound == false) {
                // A new address pushes every entry down one slot and drops the last: with [A, B,
                // C] and D chosen, the list becomes [D, A, B].
                for(int i = (serverNames.length - 1); i > 0; i--) {
                    serverNames[i] = serverNames[i - 1];
                    serverAddresses[i] = serverAddresses[i - 1];
                }

                serverNames[0] = name;
                serverAddresses[0] = address;
            }
        }

        // The state 3 set here makes the client's thread open the connection.
        client.prepareConnection(serverIndex);
        return true;
    }

    public static int pendingPeers() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return 0;
        }

        if(mode != 2) {
            log("Error: client not active!");
            return 0;
        }

        // Zero until the search reaches state 10.
        return client.getServiceCount();
    }

    public static String peerLabel(int index) {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return null;
        }

        if(mode != 2) {
            log("Error: client not active!");
            return null;
        }

        // A direct search targets only one saved server, so its stored name is returned whatever
        // index is asked for.
        if(serverSelected == true) {
            return serverNames[0];
        } else {
            return client.getDeviceName(index);
        }
    }

    public static boolean stop(boolean keepOpen) {
        byte buffer[];

        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }
        
        if(mode == 0) {
            log("Error: no active server or client!");
            return false;
        }
        else {
            // A peer in state 2 first sends a one-byte message to the other side. keepOpen is then
            // passed on to the peer's disconnect.
            if(activePeer.state == 2) {
                buffer = new byte[1];
                buffer[0] = -1;
                activePeer.send(buffer);
            }
            activePeer.disconnect(keepOpen);
            return true;
        }
    }

    /**
     * Unlike the other checks, this one reports true when uninitialized or idle, since no link can
     * exist then.
     */
    public static boolean isDisconnected() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return true;
        }

        if(mode == 0) {
            log("Error: no active server or client!");
            return true;
        } else {
            return activePeer.isIdle();
        }
    }

    public static boolean isBusy() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }
        
        if(mode == 0) {
            log("Error: no active server or client!");
            return false;
        } else {
            return activePeer.isBusy();
        }
    }

    public static boolean poll() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }
        
        if(mode == 0) {
            log("Error: no active server or client!");
            return false;
        }

        // Pending starts are launched here, on the calling thread, once for each start call.
        if(startPending == true) {
            if(initialized == false) {
                log("Error: FLBluetooth not initialized!");
            } else {
                switch(mode) {
                    case 1: {
                        server.startServer();
                    }
                    break;

                    case 2: {
                        // Browsing runs a full inquiry; joining searches the address in slot 0
                        // directly, which joinPeer filled.
                        if(serverSelected == false) {
                            client.startDiscovery();
                        } else {
                            client.searchForService(serverAddresses[0], serverNames[0]);
                        }
                    }
                    break;

                    default:
                        log("Error: no active server or client!");
                        break;
                        
                }
            } // end if(initialized == false)

            startPending = false;
        } // end if(startPending == true)

        // The peer is updated on every poll, whether or not a start happened.
        activePeer.update();
        return true;
    }

    /**
     * Answers false without logging when no session is active; otherwise true while the peer's
     * packets collection holds anything.
     */
    public static boolean hasData() {
        if(initialized == false || mode == 0) {
            return false;
        }

        return !activePeer.packets.isEmpty();
    }

    public static byte[] read() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return null;
        }
        
        if(mode == 0) {
            log("Error: no active server or client!");
            return null;
        }

        return activePeer.receive();
    }

    public static boolean isReady() {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }
        
        if(mode == 0) {
            log("Error: no active server or client!");
            return false;
        }

        return activePeer.open;
    }

    public static boolean send(byte[] bytes) {
        if(initialized == false) {
            log("Error: FLBluetooth not initialized!");
            return false;
        }
        
        if(mode == 0) {
            log("Error: no active server or client!");
            return false;
        }

        activePeer.send(bytes);
        return true;
    }

    /**
     * Capacity of the saved list, counting empty slots; 0 after shutdown.
     */
    public static int peerCount() {
        if(serverAddresses == null) {
            return 0;
        } else {
            return serverAddresses.length;
        }
    }

    public static String peerName(int i) {
        if(initialized == false) {
            log("Error: FLBluetooth (peerName) not initialized!");
            return null;
        }
        
        // Indexes outside 0 to length minus one are rejected with null rather than throwing.
        if(i < 0 || i >= serverNames.length) {
            log("Error: FLBluetooth (peerName) index out of range!");
            return null;
        }

        return serverNames[i];
    }

    private static void loadRecords() {
        RecordStore recordStore = null;

        try {
            // Opened with create false, so a missing store throws. A record holding fewer pairs
            // than the list size fills the leading slots and stops where the data ends.
            recordStore = RecordStore.openRecordStore("FLBluetooth", false);
            ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bis);
            for(int i = 0; i < serverAddresses.length; i++) {
                serverAddresses[i] = dis.readUTF();
                serverNames[i] = dis.readUTF();
            }
            dis.close();
            bis.close();
            recordStore.closeRecordStore();
        } catch(Exception e) {
            // no stored server list; keep the empty entries
        }

    }

    /**
     * Prints only when debugEnabled is set; otherwise errors pass silently.
     */
    private static void log(String message) {
        if(debugEnabled == true) {
            System.out.println(message);
        }
    }

}
