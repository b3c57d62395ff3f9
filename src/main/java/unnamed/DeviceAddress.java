/*
 * Builds a remote device from a known Bluetooth address string, so no inquiry is needed to reach
 * it.
 */
package unnamed;

import javax.bluetooth.RemoteDevice;

public final class DeviceAddress extends RemoteDevice {

    
    public DeviceAddress(String address) {
        super(address);
    }
}
