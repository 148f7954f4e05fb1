package sysarix.e_follow.controller.main;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.gotev.uploadservice.UploadService;

/**
 * Initializes the Application so the context can be read.
 */
public class EfApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static EfApplication instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    /*
    This defines a new notification channel for targets that support it. This is required for targets
    targeting the Oreo API, and is skipped on older versions.
    */
    private void createUploadNotificationChannel() {
        // Notification channels exist only from Oreo on; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(
                    new NotificationChannel(
                            "SysaRixUploadServiceChannel",
                            "e-FOLLOW Upload Service",
                            NotificationManager.IMPORTANCE_LOW
                        )
                );
        }
    }

    /**
     *   Allows static access to the application context
     * @return The application context
     */
    public static Context getAppContext() {
        // Null until onCreate has run; callers during early startup get no context.
        return EfApplication.appContext;
    }

    public static synchronized EfApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag("VolleyPatterns");
        // Requests time out after 20 seconds with no retries, so a failed request fails once
        // rather than being sent again.
        req.setRetryPolicy(new DefaultRetryPolicy(
                20*1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue(){
        // The queue is created lazily on first use and then shared by every later request.
        if(requestQueue==null){
            requestQueue= Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EfApplication.appContext = getApplicationContext();
        // The namespace is set before anything else in the app can start an upload.
        UploadService.NAMESPACE = "sysarix.e_follow"; //Set this to your application's namespace to use the Upload Service

        createUploadNotificationChannel();

        instance=this;
    }
}
