/*
 * Hosts an L2CAP Bluetooth service and accepts one client on a background thread. startServer
 * opens the notifier once, makes the device discoverable, moves state from 1 to 3 and starts the
 * accept thread. run then waits for a connection, sizes the receive buffer from its MTU and sends
 * a one-byte greeting. disconnect returns to state 1, closing both connections unless keepOpen is
 * true, and shutdown closes them and sets state 4.
 */
package unnamed;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothServer extends BluetoothPeer implements Runnable {
	// Service UUID
	public static final UUID serviceUuid = new UUID("DA4C08F7D04E4691B5BBAE63AA8DBDB3", false);
	private boolean stopped;
	private L2CAPConnectionNotifier notifier;
	private LocalDevice localDevice;
	private Thread acceptThread;

	public BluetoothServer() {
		state = 1;
		notifier = null;
		acceptThread = null;
	}

	public final void startServer() {
		if (notifier == null) {
			try {
				localDevice = LocalDevice.getLocalDevice();
				// Set device as discoverable
				localDevice.setDiscoverable(DiscoveryAgent.GIAC);

				String name = "L2CAPServerExample";
				String receiveMtu = LocalDevice.getProperty("bluetooth.l2cap.receiveMTU.max");

				if (receiveMtu != null) {
					// The parsed value is discarded. A non-numeric property throws here, which
					// leaves notifier null, so startServer returns.
					Integer.parseInt(receiveMtu);
				}

				// Advertise the service with its UUID, name and maximum receive MTU
				String url;
				url = new StringBuffer().append("btl2cap://localhost:").append(serviceUuid.toString()).append(";name=").append(name).append(";receiveMTU=").append(receiveMtu).append(";transmitMTU=672").toString();

				super.connecting = true;

				notifier = (L2CAPConnectionNotifier)Connector.open(url);

				super.connecting = false;

				ServiceRecord record;
				(record = localDevice.getRecord(notifier)).setAttributeValue(8, new DataElement(DataElement.U_INT_1, 255L));
				record.setDeviceServiceClasses(4194304);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// no notifier: nothing to accept on, stay idle
			if (notifier == null) {
				return;
			}
		}

		stopped = false;
		state = 3;
		
		if (acceptThread == null) {
			acceptThread = new Thread(this);
		}

		// A thread that has already run and ended is not alive but cannot be restarted; start then
		// throws, and a fresh Thread is created.
		if (!acceptThread.isAlive()) {
			try {
				acceptThread.start();
				return;
			} catch (Exception ex) {
			}

			acceptThread = new Thread(this);
			acceptThread.start();
			return;
		}
	}

	public final void run() {
		while (!stopped) {
			if (state == 3) {
				try {
					// Wait for connection from a device
					clientConnection = notifier.acceptAndOpen();
					
					RemoteDevice.getRemoteDevice(clientConnection);
					
					byte[] message = null;
					
					receiveBuffer = new byte[clientConnection.getReceiveMTU()];

					connected = true;
					// Setting stopped ends the loop after the first client, so only one connection
					// is accepted per start.
					stopped = true;

					(message = new byte[1])[0] = -2;
					send(message);
				} catch (Exception ex) {
					ex.printStackTrace();
					// disconnect clears acceptThread when it closes the notifier. An older thread
					// failing here therefore sees a mismatch and leaves the newer hosting
					// untouched.
					if (acceptThread == Thread.currentThread()) {
						disconnect(false);
					}
					return;
				}
			}
		}
	}

	public final boolean isIdle() {
		if (state == 1) {
			return true;
		}

		return false;
	}

	/**
	 * With keepOpen true, only the flags and state are reset; the client link and the notifier
	 * stay open.
	 */
	public final void disconnect(boolean keepOpen) {
		if (clientConnection != null && !keepOpen) {
			try {
				clientConnection.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (notifier != null && !keepOpen) {
			try {
				notifier.close();
			} catch (Exception ex) {
			}
			notifier = null;
			// a thread still waiting on the closed notifier must not touch the next hosting
			acceptThread = null;
		}

		connected = false;
		open = false;
		state = 1;
	}

	public final void shutdown() {
		try {
			if (clientConnection != null) {
				clientConnection.close();
			}
			
			if (notifier != null) {
				notifier.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		connected = false;
		stopped = true;
		state = 4;
	}
}
