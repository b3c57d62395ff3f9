package unnamed;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

/**
 * Base of both link ends. Subclasses supply disconnect and isIdle. The control bytes -2 and -1 are
 * consumed in update, so packets holds only game data.
 */
public abstract class BluetoothPeer {

    // 1 idle, 2 link up (hello received), 3 accepting / connecting, 4 shut down,
    // 5 inquiry, 7 service search, 10 search finished; written by the radio's threads
    public volatile int state;

    // true while inside Connector.open (a failed open leaves it set)
    public boolean connecting;

    public L2CAPConnection clientConnection;

    // the link exists
    public volatile boolean connected;

    // hello received from the peer
    public boolean open;

    public byte[] receiveBuffer;

    // received packets, oldest first
    public Vector packets = new Vector();

    public abstract void disconnect(boolean keepOpen);

    public abstract boolean isIdle();

    public boolean isBusy() {
        return connected;
    }

    public void send(byte[] bytes) {
        if(connected) {
            try {
                clientConnection.send(bytes);
            } catch(Exception e) {
                // Any failed send drops the link instead of reporting the error.
                disconnect(false);
            }
        }
    }

    // reads what has arrived: hello -2 opens the link, goodbye -1 closes it
    public void update() {
        try {
            while(connected && clientConnection.ready()) {
                int length = clientConnection.receive(receiveBuffer);
                // Copied out because receiveBuffer is reused by the next receive.
                byte[] packet = new byte[length];
                System.arraycopy(receiveBuffer, 0, packet, 0, length);

                // An empty packet makes packet[0] throw, and the catch below turns that into a
                // disconnect.
                if(packet[0] == -2) {
                    // Hello discards anything queued earlier, so only data that follows it is
                    // delivered.
                    packets.removeAllElements();
                    open  = true;
                    state = 2;
                } else if(packet[0] == -1) {
                    disconnect(false);
                } else {
                    packets.addElement(packet);
                }
            }
        } catch(Exception e) {
            disconnect(false);
        }
    }

    /**
     * Returns null when nothing is queued; otherwise removes and returns the oldest packet.
     */
    public byte[] receive() {
        if(packets.isEmpty()) {
            return null;
        }

        byte[] packet = (byte[])packets.elementAt(0);
        packets.removeElementAt(0);
        return packet;
    }
}
