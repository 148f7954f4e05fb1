package app.device;

import app.search.paging.JsonListRequest;

/**
 * Request for devices. This is singleton.
 */
public class DeviceListRequest extends JsonListRequest<DeviceInfo> {

    private static DeviceListRequest instance;

    private DeviceListRequest() {
        super("GetDevices", "Devices", new DeviceParser());
    }

    /**
     * Returns singleton instance of request.
     *
     * @return initialized instance of request.
     */
    public static DeviceListRequest getInstance() {
        // The instance is created on the first call and reused afterwards. The check holds no
        // lock.
        if (DeviceListRequest.instance == null) {
            DeviceListRequest.instance = new DeviceListRequest();
        }
        return DeviceListRequest.instance;
    }
}
