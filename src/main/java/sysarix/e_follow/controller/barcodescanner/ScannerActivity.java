/*
 * barcodeResult starts a device search with the scanned text, and the UploadCallback methods
 * registered on that search in onCreate end it. The verifying flag links the two, and scannedId
 * keeps the text for matching and for the messages.
 */
package sysarix.e_follow.controller.barcodescanner;

import android.os.Bundle;
import android.widget.Toast;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.device.DeviceInfo;
import app.device.DeviceParser;
import app.search.paging.JsonListRequest;
import app.upload.UploadCallback;

import control_systems.docq.R;

import sysarix.e_follow.controller.main.BaseToolbarActivity;

/**
 * Scans a device's QR code, verifies the scanned id with the server (GetDevices) and returns
 * result -27 with the device in getVerifiedDevice().
 */
public class ScannerActivity extends BaseToolbarActivity implements BarcodeCallback, UploadCallback {
    /**
     * Static, so the caller can still read it after this activity has finished; it keeps the last
     * verified device until another replaces it.
     */
    private static DeviceInfo verifiedDevice;
    private DecoratedBarcodeView barcodeView;
    /** Its own GetDevices request, so the device list's shared one keeps what it shows. */
    private final JsonListRequest<DeviceInfo> lookup = new JsonListRequest<DeviceInfo>("GetDevices", "Devices", new DeviceParser()) {};
    private boolean verifying;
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
        // Decodes repeatedly, so after an unknown code the user can scan another without reopening
        // the scanner.
        barcodeView.decodeContinuous(this);
        // The search reports back to this activity's onComplete, onCancel and onError.
        lookup.setListener(this);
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
        if (verifying) {
            return;
        }
        verifying = true;
        scannedId = result.getText();
        // Cleared first so onComplete matches only against this search's items.
        lookup.clear();
        lookup.search(scannedId);
    }

    @Override
    public void onComplete() {
        // Each of the three outcomes resets the flag, so the next scan can start a check.
        verifying = false;
        for (DeviceInfo device : lookup.getItems()) {
            // Whole-id equality: a search for DEV-00 can return DEV-001 and others, but none
            // equals DEV-00, so the unknown-code toast follows.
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
    public void onCancel() {
        verifying = false;
        Toast.makeText(this, getString(R.string.scanner_device_unknown, scannedId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        verifying = false;
        // An error shows the timeout text instead of the scanned id.
        Toast.makeText(this, R.string.error_timeout, Toast.LENGTH_SHORT).show();
    }
}
