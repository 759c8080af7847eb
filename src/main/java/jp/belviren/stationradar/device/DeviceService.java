/*
 * Abstract base for device services, declaring the listener through which a service reports device
 * updates and service changes.
 */
package jp.belviren.stationradar.device;

import java.util.EventListener;

public abstract class DeviceService {
    public interface DeviceServiceListener extends EventListener {
        public void onDeviceUpdated(DeviceService service,DeviceInfo deviceInfo);
        public void onServiceChanged(DeviceService service);
    }
}
