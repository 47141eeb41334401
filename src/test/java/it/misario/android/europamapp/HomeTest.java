/*
 * Tests the home screen and the login path: the launcher opening MainActivity, the terrestrial and
 * marine mode switch, skipping home when a promoter is already logged in, and login validation
 * that leads to the map. Screens the app starts are built by hand from the intents it queued, and
 * the login result is handed back with receiveResult, because Robolectric does not run a started
 * activity by itself.
 */
package it.misario.android.europamapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.misario.android.europamapp.model.LoggedPromotore;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.view.BaseActivity;
import it.misario.android.europamapp.view.LoginPromotoreActivity;
import it.misario.android.europamapp.view.MainActivity;
import it.misario.android.europamapp.view.RicercaPosizioneActivity;

public class HomeTest extends AppHarness {

    @Test
    public void launcherOpensHomeAsksPermissionsAndSwitchesMode() throws Exception {
        // Permissions are denied first, so the home screen has to ask for them.
        shadowOf(app).denyPermissions(BaseActivity.PERMISSIONS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest, as in Start, so the test fails if the icon
        // stops opening MainActivity.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(home instanceof MainActivity);
        assertArrayEquals(BaseActivity.PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        ImageView modeSwitch = view(home, R.id.imageSwitch);
        assertEquals(R.drawable.misario_main_switch_terrestre, drawable(modeSwitch));

        // Each click flips the mode in PuntiVenditaFactory between 'M' and 'T' and swaps the
        // switch image to match.
        click(modeSwitch);
        assertEquals("M", PuntiVenditaFactory.getModalita());
        assertEquals(R.drawable.misario_main_switch_marino, drawable(modeSwitch));

        click(modeSwitch);
        assertEquals("T", PuntiVenditaFactory.getModalita());
        assertEquals(R.drawable.misario_main_switch_terrestre, drawable(modeSwitch));
    }

    @Test
    public void loggedInPromoterSkipsHomeForTheMap() {
        login("agente1", "pwd1");
        // Only create() is run: the home screen already finishes and starts the map during
        // creation when a promoter is logged in.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(home.isFinishing());
        assertEquals(RicercaPosizioneActivity.class, nextScreen(home));
    }

    @Test
    public void loginNamesMissingFieldsThenSavesAndOpensTheMapOfOwnStations() {
        RicercaPosizioneActivity visitorMap = start(RicercaPosizioneActivity.class);
        // Before login the visitor map shows station 1005, which is not among agente1's own
        // stations after login.
        assertNotNull(findText(visitorMap.getWindow().getDecorView(), "1005"));
        MainActivity home = start(MainActivity.class);
        click(view(home, R.id.btnGoToLoginPromotore));
        // Home starts login for a result, so the intent is taken from the for-result queue.
        Intent loginIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        LoginPromotoreActivity login = Robolectric.buildActivity(LoginPromotoreActivity.class, loginIntent).setup().get();
        EditText user = view(login, R.id.loginPromotoreUsername);
        EditText password = view(login, R.id.loginPromotorePassword);

        // Each empty-field case names what is missing (both fields, only the password, only the
        // username), and none of them logs in.
        click(view(login, R.id.btnLoginPromotore));
        assertEquals(login.getString(R.string.inserisciUsrPwd), toast());
        user.setText("agente1");
        click(view(login, R.id.btnLoginPromotore));
        assertEquals(login.getString(R.string.inserisciPwd), toast());
        user.setText("");
        password.setText("pwd1");
        click(view(login, R.id.btnLoginPromotore));
        assertEquals(login.getString(R.string.inserisciUsr), toast());
        assertFalse(LoggedPromotore.isLoggedPromotore(app));

        user.setText("agente1");
        click(view(login, R.id.btnLoginPromotore));
        // A successful login saves the credentials as typed, returns RESULT_OK and closes the
        // login screen.
        assertEquals("agente1", LoggedPromotore.getLoggedPromotore(app).getUsername());
        assertEquals("pwd1", LoggedPromotore.getLoggedPromotore(app).getPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        // Handing RESULT_OK back to home makes it finish and open the map.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
        assertEquals(RicercaPosizioneActivity.class, nextScreen(home));
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        // After login the map keeps only the agent's own three stations, so 1005 is gone.
        assertNull("another agent's station", findText(map.getWindow().getDecorView(), "1005"));
        assertEquals(3, PuntiVenditaFactory.getAllPuntiVendita().size());
    }
}
