package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private final String deviceId;
    private final String name;

    private final boolean ebxAssociate;

    private final boolean forceDuplex;
    private final boolean forceMono;
    private final boolean forceErasableBlue;

    private final boolean eco;

    private final boolean keepJobsUserEditable;
    private final boolean keepJobsDefault;


    /**
     * Creates device info.
     *
     * @param json JSONObject with devices properties.
     * @throws JSONException if error occurs during parsing JSON.
     */
    public DeviceInfo(JSONObject json) throws JSONException {
        // getString and getBoolean throw JSONException when a key is missing. Every field read
        // here is therefore mandatory, and one absent key rejects the whole device.
        this.deviceId = json.getString("DeviceId");
        this.name = json.getString("Name");

        this.ebxAssociate = json.getBoolean("IsEbxAssociate");
        this.eco = json.getBoolean("IsEco");

        // required field, value is not stored
        json.getBoolean("PrintPermission");

        this.forceDuplex = json.getBoolean("ForceDuplex");
        this.forceMono = json.getBoolean("ForceMono");
        this.forceErasableBlue = json.getBoolean("ForceErasableBlue");

        this.keepJobsUserEditable = json.getBoolean("KeepJobsAfterPrintingUserEditable");
        this.keepJobsDefault = json.getBoolean("KeepJobsAfterPrintingDefault");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    /**
     * Checks whether device is in mode forcing duplex printing.
     *
     * @return true if forcing duplex is enabled.
     */
    public boolean isForceDuplex() {
        return forceDuplex;
    }

    /**
     * Checks whether device is in mode forcing erasable blue copies.
     *
     * @return true if forcing erasable blue copies is enabled.
     */
    public boolean isForceErasableBlue() {
        return forceErasableBlue;
    }

    /**
     * Checks whether device is in mode forcing mono printing.
     * @return true if forcing mono printing is enabled.
     */
    public boolean isForceMono() {
        return forceMono;
    }

    public boolean isKeepJobsDefault() {
        return keepJobsDefault;
    }

    public boolean isKeepJobsUserEditable() {
        return keepJobsUserEditable;
    }

    public boolean isEbxAssociate() {
        return ebxAssociate;
    }

    /**
     * Equality and the hash use only the device id. Two parses of the same device are equal even
     * if their flags differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (DeviceInfo.class != o.getClass()) {
            return false;
        } else {
            DeviceInfo that = (DeviceInfo) o;
            // A device with a null id is equal only to the same instance.
            return deviceId != null && deviceId.equals(that.getDeviceId());
        }
    }

    public boolean isEco() {
        return eco;
    }

    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }
}
