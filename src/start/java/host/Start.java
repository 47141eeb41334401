// The start: runs the app in its host, Robolectric, as the home-screen icon would, with the
// stand-in server of stubs/server running, and writes what the screen shows to target/start.png.
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/**
 * The Robolectric runner supplies the Android runtime, and native graphics mode makes drawing onto
 * a Canvas produce the rendered pixels rather than a blank image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Started before the launcher activity so that any request made while that activity is set
        // up finds the server on StubServer.PORT.
        StubServer.start(StubServer.PORT);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is read from the manifest's launch intent, so the picture follows
        // whichever activity the home-screen icon opens; asSubclass throws ClassCastException if
        // that class is not an Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, so the decor view is
        // laid out and has a nonzero width and height for the bitmap.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start.png");
        // try-with-resources closes the file even if compress throws; the target directory must
        // already exist or FileOutputStream fails, and quality 100 has no effect on lossless PNG.
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: " + launcher.getSimpleName() + " shown in " + png.getAbsolutePath());
    }
}
