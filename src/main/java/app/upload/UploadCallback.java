/*
 * Reports how an upload ended: error, cancelled, or completed.
 */
package app.upload;

public interface UploadCallback {
	void onError();
	void onCancel();
	void onComplete();
}
