package app.job;

import android.widget.ImageView;

import app.core.DuplexMode;
import app.core.PaperSize;
import app.device.DeviceInfo;
import app.settings.SettingsStore;

import sysarix.e_follow.misc.http.ImageLoader;

import sysarix.e_follow.misc.http.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains information about a job with all related print options.
 */
public class JobInfo implements JsonResponseListener {
    /** Store for preferences */
    SettingsStore settings = new SettingsStore();

    /** Job identifier */
    private final String jobId;

    /** Job name. */
    private final String documentName;

    /** Number of pages in document. */
    private final int pages;

    /** Either price is available or not. */
    private final boolean hasPrice;

    /** Price for colored print. */
    private final long colorPrice;
    /** Price for mono print. */
    private final long monoPrice;

    /** Time of submitting job. */
    private final String submitted;

    /** Amount of print copies. */
    private int copies;

    /**
     * The *Edited flags become true only through the setters. They mark values changed after the
     * defaults were taken from the server and device.
     */
    private boolean copiesEdited = false;

    /** Either to use price for mono printing or colored. */
    private boolean useMonoPrice;

    /** Duplex mode of printing. */
    private DuplexMode duplexMode;

    private boolean duplexModeEdited = false;

    /** Either erasable blue or normal. */
    private boolean erasableBlue;

    private boolean erasableBlueEdited = false;

    /** Paper format of the job. */
    private PaperSize paperFormat;

    private boolean paperEdited = false;

    /** Keep job after print. */
    private boolean keepAfterPrint;

    private boolean keepEdited = false;

    private boolean monoEdited = false;

    private ImageView preview = null;

    /**
     * Creates job info.
     *
     * @param json   JSONObject with job properties.
     * @param device DeviceInfo with the device's properties set.
     * @throws JSONException if error occurs during parsing JSON.
     */
    public JobInfo(JSONObject json, DeviceInfo device) throws JSONException {
        // required options
        this.jobId = json.getString("JobId");
        this.documentName = json.getString("DocumentName");

        // additional information
        this.pages = json.optInt("Pages", 1);

        // Missing price fields mean no price and zero amounts.
        this.hasPrice = json.optBoolean("HasPrice", false);
        this.colorPrice = json.optLong("ColorPrice", 0);
        this.monoPrice = json.optLong("MonoPrice", 0);

        // isNull is also true for a missing key, so an absent Submitted and a JSON null Submitted
        // both give "Not available".
        if (!json.isNull("Submitted")) {
            this.submitted = json.optString("Submitted");
        } else {
            this.submitted = "Not available";
        }

        // Server values below 1 are stored as they are, but getCopies raises them to 1.
        this.copies = json.optInt("Copies", 1);
        // The device's force settings apply only when isEbxAssociate() is true. Otherwise the job
        // starts as Simplex with the colour price.
        if (device.isEbxAssociate()) {
            this.duplexMode = device.isForceDuplex() ? DuplexMode.Book : DuplexMode.Simplex;
            this.useMonoPrice = device.isForceMono();
        } else {
            this.duplexMode = DuplexMode.Simplex;
            this.useMonoPrice = false;
        }

        // Default paper format    
        this.paperFormat = PaperSize.fromCode(json.optInt("PaperFormat", PaperSize.toCode(PaperSize.A4)));

        // On non-eco devices, erasableBlue keeps its default of false. On eco devices it follows
        // isForceErasableBlue.
        if (device.isEco()) {
            this.erasableBlue = device.isForceErasableBlue();
        }

        this.keepAfterPrint = device.isKeepJobsDefault();
    }

    /**
     * Gets print amount.
     *
     * @return print copies.
     */
    public int getCopies() {
        // Clamping also updates the stored value, so every later read sees at least 1.
        if (copies < 1) {
            copies = 1;
        }
        return copies;
    }

    /**
     * Gets job name.
     *
     * @return job name.
     */
    public String getDocumentName() {
        return documentName;
    }

    /**
     * Gets duplex mode.
     *
     * @return duplex mode.
     */
    public DuplexMode getDuplexMode() {
        return duplexMode;
    }

    /**
     * Gets job identifier.
     *
     * @return job identifier.
     */
    public String getJobId() {
        return jobId;
    }

    /**
     * Checks whether job will be kept after print.
     *
     * @return true if job will be kept after print, false otherwise.
     */
    public boolean isKeepAfterPrint() {
        return keepAfterPrint;
    }

    /**
     * Gets number of pages.
     *
     * @return page amount.
     */
    public int getPages() {
        return pages;
    }

    /**
     * Gets paper format.
     *
     * @return Paper format.
     */
    public PaperSize getPaperFormat() {
        return paperFormat;
    }

    /**
     * Gets price.
     *
     * @return job price.
     */
    public long getPrice() {
        // hasPrice is not checked here. Without a price, the zero default is returned.
        if (useMonoPrice) {
            return monoPrice;
        } else {
            return colorPrice;
        }
    }

    /**
     * Jobs are equal by job id only. JobManager relies on this to match a fresh server list
     * against cached jobs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (JobInfo.class != o.getClass()) {
            return false;
        } else {
            JobInfo that = (JobInfo) o;
            return jobId != null && jobId.equals(that.getJobId());
        }
    }

    @Override
    public int hashCode() {
        return jobId != null ? jobId.hashCode() : 0;
    }

    /**
     * Gets period of submitting job.
     *
     * @return time of submitting job.
     */
    public String getSubmitted() {
        return submitted;
    }

    public boolean isCopiesEdited() {
        return copiesEdited;
    }

    public boolean isDuplexModeEdited() {
        return duplexModeEdited;
    }

    public boolean isErasableBlueEdited() {
        return erasableBlueEdited;
    }

    public boolean isKeepEdited() {
        return keepEdited;
    }

    public boolean isMonoEdited() {
        return monoEdited;
    }

    public boolean isPaperEdited() {
        return paperEdited;
    }

    /**
     * Checks whether price is available
     *
     * @return true if price incoming, false otherwise
     */
    public boolean hasPrice() {
        return hasPrice;
    }

    /**
     * Checks whether to print in erasable blue.
     *
     * @return false for normal printing.
     */
    public boolean isErasableBlue() {
        return erasableBlue;
    }

    /**
     * Checks whether to use mono price.
     *
     * @return true if to use mono price.
     */
    public boolean isUseMonoPrice() {
        return useMonoPrice;
    }

    /**
     * Sets amount of copies.
     *
     * @param value number of copies. Values below 1 are set to 1.
     */
    public void setCopies(int value) {
        if (value < 1) {
            value = 1;
        }

        this.copiesEdited = true;
        this.copies = value;
    }

    /**
     * Sets duplex mode.
     *
     * @param duplexMode duplex mode of printing.
     */
    public void setDuplexMode(DuplexMode duplexMode) {
        this.duplexModeEdited = true;
        this.duplexMode = duplexMode;
    }

    /**
     * Sets erasable blue or normal.
     *
     * @param erasableBlue true for erasable blue, false for normal.
     */
    public void setErasableBlue(boolean erasableBlue) {
        this.erasableBlueEdited = true;
        this.erasableBlue = erasableBlue;
    }

    /**
     * Sets to keep all files for job after print.
     *
     * @param keepAfterPrint true is to keep job
     */
    public void setKeepAfterPrint(boolean keepAfterPrint) {
        this.keepEdited = true;
        this.keepAfterPrint = keepAfterPrint;
    }

    @Override
    public void onSuccess(JSONObject result, String requestData) throws JSONException {
        // Only "GetImagePreview" responses are handled, and only after a preview view is set. The
        // view is null at construction.
        if (!"GetImagePreview".equals(requestData) || preview == null)
            return;
        String url = null;
        if (result.has("Url"))
            url = result.getString("Url");
        if (url != null) {
            String baseUrl = "http://" + settings.getServerIp() + ":11080/";
            ImageLoader.loadImage(preview, baseUrl + url);
        }
    }

    /**
     * Server errors and failures are ignored, and the preview is left unchanged.
     */
    @Override
    public void onServerError(JSONObject result) {

    }

    @Override
    public void onFailure() {

    }
}
