/*
 * Runs the app against a local MobileServiceStandIn server on the loopback address, lets it run,
 * and writes a picture of its screen to a PNG file.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.settings.SettingsStore;
import mobileservice.MobileServiceStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the MobileService stand-in, stores
 * its address as the server dialog would, launches the manifest's launcher activity, lets the app
 * run for a few seconds and saves a PNG of its screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MobileServiceStandIn server = MobileServiceStandIn.start();
        SettingsStore settings = new SettingsStore();
        // Stored before launch, so the activity finds these settings when it starts.
        settings.setServerIp("127.0.0.1");
        settings.setServerPort(String.valueOf(server.port()));

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launch intent, so this follows whichever activity
        // the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Fifty rounds of 100 ms of looper time plus a 20 ms real sleep: 5 s of simulated time and
        // about 1 s of wall time for work on other threads to post its results back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        View screen = activity.getWindow().getDecorView().getRootView();
        // Native graphics mode makes draw produce real pixels. The bitmap takes the root view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App started against the MobileService stand-in at 127.0.0.1:" + server.port()
                + "; screen saved to " + png);
        server.stop();
    }
}
