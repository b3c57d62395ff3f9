/*
 * Collects Bluetooth discovery callbacks into a DeviceSearch. Each found device is appended to the
 * search's device array. When the inquiry completes, the device index is reset and the search
 * state becomes 7 if any device was found, or 10 if none was. Each service batch adds its first
 * record to a growing record array. When the service search completes, every thread waiting on
 * searchLock is woken.
 */
package unnamed;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public final class DeviceDiscoveryListener implements DiscoveryListener
{

	private final DeviceSearch search;

	public DeviceDiscoveryListener( DeviceSearch search )
	{
		this.search=search;
	}

	// called when a Bluetooth device is discovered
	public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass cod)
	{
		try
		{
			// With a count of 0, a new one-slot array replaces any earlier array. Otherwise the
			// old array is copied into one exactly one slot longer, so the array length stays
			// equal to deviceCount after the increment. Any exception drops that device silently.
			if(search.deviceCount == 0)
			{
				DeviceSearch.setDevices( search, new RemoteDevice[ 1 ] );
			}
			else
			{
				RemoteDevice[] oldDevices = DeviceSearch.getDevices( search );
				DeviceSearch.setDevices( search, new RemoteDevice[ DeviceSearch.getDevices( search ).length + 1 ] );
				System.arraycopy(oldDevices, 0, DeviceSearch.getDevices( search ), 0, oldDevices.length);
			}

			DeviceSearch.getDevices( search )[ search.deviceCount ] = remoteDevice;
			search.deviceCount ++;
		}
		catch( Exception e )
		{
		}
	}

	public void inquiryCompleted(int discType)
	{
		DeviceSearch.resetDeviceIndex( search );

		if( search.deviceCount != 0 )
		{
			search.state=7;
		}
		else
		{
			search.state=10;
		}
	}

	public void servicesDiscovered(int transID, ServiceRecord[] records)
	{
		if (records.length > 0)
		{
			if (DeviceSearch.getServiceRecords(search) == null)
			{
				DeviceSearch.setServiceRecords(search, new ServiceRecord[1]);
			}
			else
			{
				ServiceRecord[] oldRecords = DeviceSearch.getServiceRecords(search);
				DeviceSearch.setServiceRecords(search, new ServiceRecord[oldRecords.length + 1]);
				System.arraycopy(oldRecords, 0, DeviceSearch.getServiceRecords(search), 0, oldRecords.length);
			}
			// Only records[0] is kept from each callback. It goes into the slot just added at the
			// end of the array.
			DeviceSearch.getServiceRecords(search)[DeviceSearch.getServiceRecords(search).length - 1] = records[0];
		}
	}

	public void serviceSearchCompleted(int transID, int respCode)
	{
		synchronized (search.searchLock)
		{
			search.searchLock.notifyAll();
		}
	}
}
