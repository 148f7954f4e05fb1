package app.upload;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Executes async callback when tasks completes.
 */
public abstract class AsyncJsonTask<Params, Progress, Result> {

	protected abstract JSONObject doInBackground(Void... params);

	protected abstract void onSuccess(JSONObject result);

	protected abstract void onFailure();

	/**
	 * Each call starts a new single-thread executor that shuts down once its task is done;
	 * doInBackground runs on it and the result is handed to the main looper.
	 */
	public final void execute(final Void param) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final JSONObject object = doInBackground(param);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null result from doInBackground is the only failure signal; onSuccess
						// always runs on the main thread.
						if (object != null) {
							onSuccess(object);
						} else {
							onFailure();
						}
					}
				});
			}
		});
		executor.shutdown();
	}
}
