package it.misario.android.europamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import it.misario.android.europamapp.model.LoggedPromotore;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.PuntoVendita;
import it.misario.android.europamapp.model.Survey;
import it.misario.android.europamapp.model.SurveyDaInviare;
import it.misario.android.europamapp.utilities.AbstractAsyncTask;
import it.misario.android.europamapp.utilities.AsyncResponse;
import it.misario.android.europamapp.view.BaseActivity;
import it.misario.android.europamapp.view.DettaglioPvActivity;
import it.misario.android.europamapp.view.MainActivity;
import it.misario.android.europamapp.view.RicercaPosizioneActivity;
import it.misario.android.europamapp.webservice.GetPuntiVenditaAsyncTask;

public class MapTest extends AppHarness {

    /**
     * Reads the left compound drawable of the marker button, where the stub map puts a marker's
     * icon, and gives the resource id Robolectric records it was built from. A result of 0 means
     * the marker was added without an icon, as for 1005 below.
     */
    private static int markerIcon(RicercaPosizioneActivity map, String code) {
        TextView marker = mustFind(map, code);
        return marker.getCompoundDrawables()[0] == null ? 0 : shadowOf(marker.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Codes come in the factory's order, so comparing with a list also checks the order of the
     * download.
     */
    private static List<String> downloaded() {
        List<String> codes = new ArrayList<String>();
        for (PuntoVendita pv : PuntiVenditaFactory.getAllPuntiVendita()) {
            codes.add(pv.getPv_codice());
        }
        return codes;
    }

    /**
     * A station counts as having no marker when no view in the window is found with its code.
     */
    private static boolean hasMarker(RicercaPosizioneActivity map, String code) {
        return findText(map.getWindow().getDecorView(), code) != null;
    }

    @Test
    public void visitorSeesOpenAndOpeningStationsOfTheModeWithTheirBrandMarker() {
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);

        // In the default mode 1001 and 1002 carry their brand icons and 1005 a marker without one.
        assertEquals(R.drawable.marker_eu, markerIcon(map, "1001"));
        assertEquals(R.drawable.marker_ip, markerIcon(map, "1002"));
        assertEquals(0, markerIcon(map, "1005"));
        assertFalse("closed", hasMarker(map, "1003"));
        assertFalse("marine", hasMarker(map, "1004"));
        assertFalse("no coordinates", hasMarker(map, "1006"));

        // The mode is set before a new start, so the new activity shows the M stations: 1004,
        // hidden before, now has its marker, and 1001 has none.
        PuntiVenditaFactory.setModalita("M");
        map = start(RicercaPosizioneActivity.class);
        assertEquals(R.drawable.marker_blackoils, markerIcon(map, "1004"));
        assertFalse(hasMarker(map, "1001"));
    }

    @Test
    public void promoterGetsOnlyOwnStationsAndAWrongPasswordOnlyThoseWithoutOne() {
        login("agente1", "pwd1");
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        // The list is in download order, and 1006 is downloaded even though, having no
        // coordinates, it gets no marker.
        assertEquals(List.of("1001", "1002", "1006"), downloaded());
        assertTrue(hasMarker(map, "1001") && hasMarker(map, "1002"));
        assertFalse(hasMarker(map, "1005"));

        login("agente1", "sbagliata");
        start(RicercaPosizioneActivity.class);
        assertEquals(List.of("1002"), downloaded());
    }

    @Test
    public void withoutNetworkTheDownloadStopsBeforeAskingTheServer() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the start-up download stop with the no-connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        assertEquals(app.getString(R.string.no_connection_error_msg), toast());

        final List<AbstractAsyncTask.ResultCode> results = new ArrayList<AbstractAsyncTask.ResultCode>();
        // The task is run directly so its result code can be read, which arrives through
        // AsyncResponse.
        new GetPuntiVenditaAsyncTask(map, new AsyncResponse() {
            @Override
            public void processFinish(AbstractAsyncTask.ResultCode result) {
                results.add(result);
            }
        }).execute();
        // execute() returns before an AsyncTask hands its result to the main thread, so idle() is
        // called before results is read.
        idle();
        assertEquals(List.of(AbstractAsyncTask.ResultCode.ERROR_NO_CONNECTION), results);
        assertTrue(downloaded().isEmpty());
    }

    @Test
    public void markerTapSelectsTheStationAndItsInfoWindowOpensTheDetail() {
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        // Before any marker is tapped, Dettaglio only toasts and starts no screen.
        click(mustFind(map, "Dettaglio"));
        assertEquals("Nessun punto vendita selezionato", toast());
        assertNull(nextScreen(map));

        // Tapping the 1001 marker selects it, fills the current-station line as code, address and
        // city, and opens its info window with the address.
        click(mustFind(map, "1001"));
        assertEquals("1001 - Via Roma 1,\nMilano (MI) 20121", text(map, R.id.textViewCurrentPv));
        assertEquals(R.drawable.misario_star_empty_small, drawable(view(map, R.id.imgFavouritesStar)));
        TextView infoWindow = view(map, R.id.textIndirizzo);
        assertEquals("Via Roma 1,\nMilano (MI) 20121", infoWindow.getText().toString());
        click((View) infoWindow.getParent());
        assertEquals(DettaglioPvActivity.class, nextScreen(map));
        click(mustFind(map, "Dettaglio"));
        assertEquals(DettaglioPvActivity.class, nextScreen(map));

        // Storing the code under itself in the favourites preferences before the tap makes 1002 a
        // favourite, so the filled star shows. commit() finishes writing before the tap.
        app.getSharedPreferences(RicercaPosizioneActivity.PREFS_NAME, 0).edit().putString("1002", "1002").commit();
        click(mustFind(map, "1002"));
        assertEquals("1002", PuntiVenditaFactory.getCurrentPv());
        assertEquals(R.drawable.misario_star_small, drawable(view(map, R.id.imgFavouritesStar)));
    }

    @Test
    public void nearestStationNeedsGpsAndPicksTheNearestOpenOneOfTheMode() {
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        // With GPS disabled, the nearest-station search stops with the no-GPS toast.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(mustFind(map, "Il più vicino"));
        assertEquals(app.getString(R.string.no_gps_error_msg), toast());

        // From 45.60,9.50 the nearest station of the default mode is 1002, and the camera goes to
        // its point, 45.69830,9.67730, at zoom 14.
        locateAt(45.60, 9.50);
        click(mustFind(map, "Il più vicino"));
        assertEquals("1002", PuntiVenditaFactory.getCurrentPv());
        assertTrue(text(map, R.id.textViewCurrentPv).startsWith("1002 - "));
        assertTrue(findText(map.getWindow().getDecorView(), "45.69830,9.67730 zoom 14.0") != null);

        // Switching to mode M without a new start makes the same search pick 1004.
        PuntiVenditaFactory.setModalita("M");
        click(mustFind(map, "Il più vicino"));
        assertEquals("1004", PuntiVenditaFactory.getCurrentPv());

        // With this login only 1002 is downloaded, as the previous test asserts, and the search
        // finds no station, so it toasts the unknown-nearest error.
        login("agente1", "sbagliata");
        map = start(RicercaPosizioneActivity.class);
        click(mustFind(map, "Il più vicino"));
        assertEquals(app.getString(R.string.unkn_nearest_pv_error), toast());
    }

    @Test
    public void centreOnMyPositionMovesTheCameraAndShowsTheAddress() {
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        // Rileva posizione centres at zoom 11 and writes the coordinates to four decimals after
        // Vicino a, followed by a trailing space.
        locateAt(45.4642, 9.19);
        click(mustFind(map, "Rileva posizione"));
        mustFind(map, "45.46420,9.19000 zoom 11.0");
        assertEquals("Vicino a 45.4642,9.1900 ", text(map, R.id.textViewCurrentAddress));

        locateAt(45.6983, 9.6773);
        // La mia posizione is the stub map's own my-location button, shown only after the activity
        // enables it. Its tap also recentres at zoom 11.
        click(mustFind(map, "La mia posizione"));
        mustFind(map, "45.69830,9.67730 zoom 11.0");

        // With location permissions denied, the click must complete without an exception and leave
        // the address empty.
        shadowOf(app).denyPermissions(BaseActivity.PERMISSIONS);
        map = start(RicercaPosizioneActivity.class);
        click(mustFind(map, "Rileva posizione"));
        assertEquals("", text(map, R.id.textViewCurrentAddress));
    }

    @Test
    public void routeFromMyPositionToTheStationOrBetweenTwoAddresses() {
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        EditText partenza = view(map, R.id.editPartenza);
        EditText arrivo = view(map, R.id.editArrivo);
        locateAt(45.4642, 9.19);
        click(mustFind(map, "Rileva posizione"));
        click(mustFind(map, "1002"));

        // The route from the detected position to the selected 1002 is one polyline. The
        // straight-line distance between its ends is about 46 km (26.0 km north, 38.0 km east at
        // latitude 45.6), within the 4x.x km pattern.
        click(mustFind(map, "Rotta"));
        mustFind(map, "Percorso: 45.46420,9.19000 45.69830,9.67730\n");
        assertTrue(text(map, R.id.textDistanza).matches("4\\d\\.\\d km"));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known GPS fix, this tap has no assertion: it only has to complete without
        // an exception.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(mustFind(map, "Rotta"));

        // With text in only one address field, Rotta toasts which field is missing.
        partenza.setText("Milano");
        click(mustFind(map, "Rotta"));
        assertEquals("Nessun indirizzo di arrivo specificato", toast());
        partenza.setText("");
        arrivo.setText("Bergamo");
        click(mustFind(map, "Rotta"));
        assertEquals("Nessun indirizzo di partenza specificato", toast());

        // With both fields filled, the route runs from the start field to the arrival field, so
        // Bergamo's point comes first.
        partenza.setText("Bergamo");
        arrivo.setText("Milano");
        click(mustFind(map, "Rotta"));
        mustFind(map, "Percorso: 45.69830,9.67730 45.46420,9.19000\n");
    }

    @Test
    public void logoutClearsLoginStationsAndPendingSurveysAndGoesHome() {
        login("agente1", "pwd1");
        // A pending survey is stored before the start, so the logout below can be seen to empty
        // it.
        SurveyDaInviare.getSurveyDaInviare(app).put(new Survey("agente1", "1001", new java.util.GregorianCalendar(), 45.0, 9.0), app);
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        View logout = view(map, R.id.btnLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        // Logout clears the login, the downloaded stations and the pending surveys, then finishes
        // the activity and starts MainActivity.
        click(logout);
        assertFalse(LoggedPromotore.isLoggedPromotore(app));
        assertTrue(downloaded().isEmpty());
        assertTrue(SurveyDaInviare.getSurveyDaInviare(app).isEmpty());
        assertTrue(map.isFinishing());
        assertEquals(MainActivity.class, nextScreen(map));
    }
}
