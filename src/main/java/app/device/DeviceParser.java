package app.device;

import app.search.paging.ItemParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for list items retrieved from GetDevices request.
 */
public class DeviceParser implements ItemParser<DeviceInfo> {

    /**
     * Creates DeviceInfo from JSONObject.
     *
     * @param json JSONObject with devices properties.
     * @return DeviceInfo Holds device properties.
     * @throws JSONException if error occurs during parsing JSON.
     */
    @Override
    public DeviceInfo parse(JSONObject json) throws JSONException {
        // A JSONException from the constructor propagates to the caller, so one malformed entry
        // fails that item's parse.
        return new DeviceInfo(json);
    }
}
