/*
 * Runs the client side of a Bluetooth link. It finds devices, searches them for the single service
 * UUID taken from BluetoothServer, and opens an L2CAP connection to a chosen record.
 * startDiscovery begins a general inquiry, while searchForService skips the inquiry and targets
 * one known address; both hand the rest to a background thread running run. That thread is driven
 * by the numeric state inherited from BluetoothPeer: 7 searches devices one at a time, 10 marks
 * the search finished, and 3 opens the connection. Static accessors expose the device list, device
 * index and records to package code, and run reads whatever records are set after each search.
 */
package unnamed;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class DeviceSearch extends BluetoothPeer implements Runnable {

    /**
     * Taken from the local device when a discovery or direct search starts; if it stays null, both
     * start methods return early.
     */
    private DiscoveryAgent discoveryAgent;

    /**
     * Transmit MTU of the open connection, also used as the size of the receive buffer allocated
     * when connecting.
     */
    private int          mtu;
    
    /**
     * Devices run searches in order; startDiscovery does not fill it itself, while
     * searchForService puts one DeviceAddress in it.
     */
    private RemoteDevice[] remoteDevices;

    /**
     * Number of entries in remoteDevices that run will search; reset to 0 before an inquiry and
     * set to 1 for a direct search.
     */
    public int               deviceCount;

    /**
     * Position of the next device run searches.
     */
    private int              deviceIndex;
    /**
     * Id returned by searchServices, passed to cancelServiceSearch when disconnecting in state 7.
     */
    private int              searchTransactionId;

    private DeviceDiscoveryListener discoveryListener;

    /**
     * searchServices matches records that contain every UUID in this array, here only the server's
     * one.
     */
    private UUID[] serviceUuids = {BluetoothServer.serviceUuid};

    /**
     * Records found by the search; indexes given to prepareConnection, getDeviceName and
     * getDeviceAddress refer to this array.
     */
    private ServiceRecord[] serviceRecords;

    /**
     * Built by prepareConnection and opened by run in state 3.
     */
    private String connectionUrl = null;

    /**
     * Ends the run loop once true; set after a successful connect and by disconnect.
     */
    private boolean stopped;

    /**
     * Monitor that run waits on during each service search.
     */
    public Object searchLock = new Object();

    
    public DeviceSearch() {
        discoveryAgent = null;
        mtu            = 0;
        // State 1 is the value isIdle reports as idle.
        state          = 1;

        discoveryListener = new DeviceDiscoveryListener(this);
    }

    public final void startDiscovery() {
        // State 5 marks a running inquiry; disconnect cancels the inquiry only in this state.
        state   = 5;
        stopped = false;

        try {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            // A failure to become discoverable is only printed; the null check on the agent below
            // decides whether to go on.
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            discoveryAgent = localDevice.getDiscoveryAgent();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(discoveryAgent == null) {
            return;
        }

        try {
            deviceCount = 0;
            discoveryAgent.startInquiry(DiscoveryAgent.GIAC, discoveryListener);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        // The thread starts only once the inquiry has begun; while the state stays 5, its loop
        // does no work until the state changes or the search is stopped.
        new Thread(this).start();
    }

    public final void prepareConnection(int index) {
        // Asks for a URL with no authentication or encryption and without requiring the master
        // role. State 3 makes run open it on its next pass. serviceRecords must be non-null and
        // index within it.
        connectionUrl = serviceRecords[index].getConnectionURL(0, false);
        state = 3;
    }

    public final void searchForService(String address, String friendlyName) {
        // Both arguments must be non-null, but only the address is used, wrapped as the sole
        // device to search.
        if(address == null) {
            return;
        }

        if(friendlyName == null) {
            return;
        }

        deviceCount = 1;
        remoteDevices = new DeviceAddress[1];
        remoteDevices[0] = new DeviceAddress(address);
        stopped        = false;

        try {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            discoveryAgent = localDevice.getDiscoveryAgent();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(discoveryAgent == null) {
            return;
        }

        // State 7 with index 0 makes run search that single device at once.
        state       = 7;
        deviceIndex = 0;

        new Thread(this).start();
    }

    public final void run() {
        while(stopped == false) {
            if(state == 7) {
                // One device is searched per pass; once the index reaches deviceCount, state 10
                // lets callers read the records.
                if(deviceIndex < deviceCount) {
                    // the search starts under the lock, so its end cannot notify before the wait
                    synchronized(searchLock){
                    try {
                        searchTransactionId = discoveryAgent.searchServices(null, serviceUuids, remoteDevices[deviceIndex], discoveryListener);
                    } catch(Exception e) {
                        // A search that cannot start ends the whole session; disconnect also stops
                        // this loop and sets the state back to 1.
                        disconnect(false);
                        return;
                    }

                        try {
                            searchLock.wait();
                        } catch(Exception e) {
                        }
                    }

                    // a known server address with exactly one matching service connects directly
                    if(remoteDevices[0] instanceof DeviceAddress && serviceRecords != null && serviceRecords.length == 1) {
                        prepareConnection(0);
                    } else {
                        // Example: a direct search that finds two records moves the index from 0
                        // to 1, which equals deviceCount, so the next pass sets state 10 and the
                        // user can choose.
                        deviceIndex++;
                    }
                } else {
                    state = 10;
                }
            }
            
            // Reached after prepareConnection; connecting is true only while Connector.open
            // blocks.
            if(state == 3) {
                try {
                    connecting  = true;
                    clientConnection = (L2CAPConnection)Connector.open(connectionUrl);
                    connecting  = false;
                    mtu     = clientConnection.getTransmitMTU();
                    receiveBuffer = new byte[mtu];
                    connected = true;
                    // Setting stopped ends the loop once the link is up.
                    stopped = true;
                    // A one-byte message goes out as soon as the connection opens.
                    byte message[] = new byte[1];
                    message[0]     = -2;
                    send(message);
                } catch(Exception e) {
                    e.printStackTrace();
                    // A failed open resets everything through disconnect, which also stops the
                    // loop.
                    disconnect(false);
                }

                continue;
            }
        }
    }

    public final void disconnect(boolean keepOpen) {
        // With a connection, keepOpen true drops the reference without closing it. Without one,
        // the inquiry is cancelled in state 5, or the service search in state 7.
        if(clientConnection != null) {
            try {
                if(keepOpen == false) {
                    clientConnection.close();
                }
            }

            catch(Exception e) {
                e.printStackTrace();
            }

            clientConnection = null;
        } else if(discoveryAgent != null) {
            if(state == 5) {
                try {
                   discoveryAgent.cancelInquiry(discoveryListener);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                
            } else if(state == 7) {
                discoveryAgent.cancelServiceSearch(searchTransactionId);
            }
        }
        stopped = true;
        connected = false;
        open    = false;
        state   = 1;

        // Records and devices are nulled slot by slot before the arrays are dropped, so nothing
        // from the old search remains.
        if(serviceRecords != null) {
            for(int i = 0; i < serviceRecords.length; i++) {
                serviceRecords[i] = null;
            }

            serviceRecords = null;
        }

        if(remoteDevices != null) {
            for(int j = 0; j < remoteDevices.length; j++) {
                remoteDevices[j] = null;
            }

            remoteDevices = null;
        }
    }

    public final void abort() {
        disconnect(false);
        // State 4 is set after the reset, so isIdle reports false after an abort, unlike after a
        // plain disconnect.
        state = 4;
    }

    public final boolean isIdle() {
        if(state == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final int getServiceCount() {
        // Records count only once the search reaches state 10; in any other state the answer is 0.
        if(state == 10) {
            if(serviceRecords != null) {
                return serviceRecords.length;
            }
        }

        return 0;
    }

    public final String getDeviceName(int index) {
        if((state == 10) && (serviceRecords != null)) {
            if(index >= serviceRecords.length) {
                return null;
            }
            
                try {
                    // getFriendlyName(false) uses the name already known rather than asking the
                    // remote device again. A negative index throws inside the try, so it also ends
                    // in null.
                    return serviceRecords[index].getHostDevice().getFriendlyName(false);
                } catch(Exception e) {
                    e.printStackTrace();
                }
           
            return null;
        } else {
            return null;
        }
    }

    public final String getDeviceAddress(int index) {
        if((state == 10) && (serviceRecords != null)) {
            if(index >= serviceRecords.length) {
                return null;
            }
            
                try {
                    // Same checks as getDeviceName, returning the host's Bluetooth address
                    // instead.
                    return serviceRecords[index].getHostDevice().getBluetoothAddress();
                } catch(Exception e) {
                    e.printStackTrace();
                }
           
            return null;
        } else {
            return null;
        }
    }

    /**
     * Static accessors let package code read and replace this search's private device list, device
     * index and records; each setter returns the value it stored.
     */
    public static RemoteDevice[] setDevices(DeviceSearch search, RemoteDevice[] devices) {
        search.remoteDevices = devices;
        return devices;
    }

    public static RemoteDevice[] getDevices(DeviceSearch search) {
        return search.remoteDevices;
    }

    public static int resetDeviceIndex(DeviceSearch search) {
        search.deviceIndex = 0;
        return 0;
    }

    public static ServiceRecord[] setServiceRecords(DeviceSearch search, ServiceRecord[] records) {
        search.serviceRecords = records;
        return records;
    }

    public static ServiceRecord[] getServiceRecords(DeviceSearch search) {
        return search.serviceRecords;
    }
}
