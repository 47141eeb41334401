/*
 * Base for the app's Robolectric tests: a setup that runs before every test, plus helpers that
 * drive screens the way a user would and read back what they show. Subclasses open screens with
 * start, act through click and locateAt, which both drain the main looper afterwards, and inspect
 * results through view, text, findText, toast, drawable and nextScreen. The Config annotation on
 * this class installs the nested AddressBook shadow in place of the platform Geocoder for its
 * subclasses.
 */
package it.misario.android.europamapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import it.misario.android.europamapp.model.LoggedPromotore;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.SurveyDaInviare;
import it.misario.android.europamapp.view.BaseActivity;
import stubserver.StubServer;

/**
 * Each test starts with the stand-in server up, the permissions granted and the app's static state
 * as at a fresh start. AsyncTasks run at once, so a download has ended when execute() returns and
 * the main looper has run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.AddressBook.class)
public abstract class AppHarness {

    protected Application app;

    @Before
    public void freshStart() throws Exception {
        StubServer.start(StubServer.PORT);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        // An executor that runs each task on the calling thread makes doInBackground finish inside
        // execute(), but onPostExecute is still posted to the main looper, which is why the
        // helpers call idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The factory and SurveyDaInviare keep static state that would otherwise carry over
        // between tests in one JVM; the mode goes back to 'T', which HomeTest shows as the
        // terrestrial switch image, and no station is current.
        PuntiVenditaFactory.resetPuntiVendita();
        PuntiVenditaFactory.setModalita("T");
        PuntiVenditaFactory.setCurrentPv("");
        // Drops the in-memory pending-survey copy so the next read comes from what was stored.
        SurveyDaInviare.reset();
    }

    /**
     * Logs in through LoggedPromotore directly, without going through the login screen.
     */
    protected void login(String username, String password) {
        LoggedPromotore.loginPromotore(app, username, password);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are laid
     * out and clickable when this returns.
     */
    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** GPS on, and the device at that place. */
    protected void locateAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the position to listeners registered for it; idle() then runs
        // whatever those listeners posted to the main looper.
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /**
     * Runs every task that is due now on the main looper; delayed tasks stay queued, which is why
     * DettaglioTest moves the clock with idleFor for the note panel.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * performClick runs the listener synchronously, and idle() then flushes what it posted, such
     * as a finished AsyncTask's onPostExecute.
     */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Text of the most recent toast shown in this test, or null when none has been shown.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The cast is unchecked: it is typed by the caller's assignment, so a wrong type fails with
     * ClassCastException at the call site, and an unknown id gives null.
     */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, int id) {
        return (V) activity.findViewById(id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static int drawable(ImageView image) {
        // Returns 0 when the image has no drawable, otherwise the resource id Robolectric recorded
        // when the drawable was loaded, so tests can compare it with R.drawable constants.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    protected static Class<?> nextScreen(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call yields
        // the next started screen, and null once the queue is empty.
        Intent next = shadowOf(activity).getNextStartedActivity();
        try {
            return next == null ? null : Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view below root whose text is exactly that, or null. */
    protected static TextView findText(View root, String text) {
        // contentEquals accepts any CharSequence, spanned text included; the walk is depth-first
        // in child order, so the first match in layout order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static TextView mustFind(Activity activity, String text) {
        TextView view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        return view;
    }

    /**
     * The host's geocoder for the tests: a few known places, and "Vicino a lat,lng" for a position.
     */
    @Implements(Geocoder.class)
    public static class AddressBook {

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every position resolves to one address; for example 45.4643, 9.1901 gives 'Vicino a
            // 45.4643,9.1901', and Locale.US keeps the decimal point whatever the default locale
            // is.
            return Collections.singletonList(address(String.format(Locale.US, "Vicino a %.4f,%.4f", latitude, longitude), latitude, longitude));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Only these two exact, case-sensitive names resolve; any other name yields an empty
            // list.
            if (name.equals("Milano")) {
                return Collections.singletonList(address(name, 45.4642, 9.19));
            } else if (name.equals("Bergamo")) {
                return Collections.singletonList(address(name, 45.6983, 9.6773));
            }
            return Collections.emptyList();
        }

        private static Address address(String line, double latitude, double longitude) {
            Address address = new Address(Locale.ITALY);
            address.setAddressLine(0, line);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }
    }
}
