package sysarix.e_follow.controller.barcodescanner;

import android.os.Bundle;
import android.widget.Toast;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.device.DeviceInfo;
import app.device.DeviceParser;

import control_systems.docq.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sysarix.e_follow.controller.main.BaseToolbarActivity;
import sysarix.e_follow.misc.http.JsonRequestTask;
import sysarix.e_follow.misc.http.JsonResponseListener;

/**
 * Scans a device's QR code, verifies the scanned id with the server (GetDevices) and returns
 * result -27 with the device in getVerifiedDevice().
 */
public class ScannerActivity extends BaseToolbarActivity implements BarcodeCallback, JsonResponseListener {
    private static DeviceInfo verifiedDevice;
    private DecoratedBarcodeView barcodeView;
    private JsonRequestTask request;
    private String scannedId;

    public static DeviceInfo getVerifiedDevice() {
        return verifiedDevice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        barcodeView = findViewById(R.id.scanner_view);
        barcodeView.setStatusText(getString(R.string.scanner_prompt));
        barcodeView.decodeContinuous(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // One code is verified at a time; scanning goes on meanwhile.
        if (request != null) {
            return;
        }
        scannedId = result.getText();
        JSONObject params = new JSONObject();
        try {
            params.put("searchId", 0);
            params.put("pattern", scannedId);
            params.put("skip", 0);
            params.put("limit", 30);
        } catch (JSONException ignore) {}
        request = new JsonRequestTask("GetDevices", params, this);
        request.execute(null);
    }

    @Override
    public void onSuccess(JSONObject json, String requestName) throws JSONException {
        request = null;
        JSONArray devices = json.getJSONArray("Devices");
        DeviceParser parser = new DeviceParser();
        for (int i = 0; i < devices.length(); i++) {
            DeviceInfo device = parser.parse(devices.getJSONObject(i));
            if (device.getDeviceId().equals(scannedId)) {
                verifiedDevice = device;
                setResult(-27);
                finish();
                return;
            }
        }
        Toast.makeText(this, getString(R.string.scanner_device_unknown, scannedId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onServerError(JSONObject json) {
        request = null;
        Toast.makeText(this, getString(R.string.scanner_device_unknown, scannedId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure() {
        request = null;
        Toast.makeText(this, R.string.error_timeout, Toast.LENGTH_SHORT).show();
    }
}
