/*
 * Tests the station detail screen: what it shows, the favourite star, and the check-in and survey
 * flow of a logged-in promoter. Most tests reach the screen as a user would: they start the map,
 * click a station's label and then the detail button, and build DettaglioPvActivity from the
 * intent the map queued. The current station is held in PuntiVenditaFactory, so a test can rename
 * a loaded station's code, make it current and start the screen directly to reach the error paths.
 * Pending check-ins are checked after a reset, so each check sees what was stored.
 */
package it.misario.android.europamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import it.misario.android.europamapp.model.LoggedPromotore;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.SurveyDaInviare;
import it.misario.android.europamapp.view.BaseActivity;
import it.misario.android.europamapp.view.DettaglioPvActivity;
import it.misario.android.europamapp.view.ListaPreferitiActivity;
import it.misario.android.europamapp.view.RicercaPosizioneActivity;
import stubserver.StubServer;

public class DettaglioTest extends AppHarness {

    /** From the map: the station's marker, then the detail button. */
    private static DettaglioPvActivity openDetail(String code) {
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        // mustFind locates the station by the code its view shows and fails the test if no view
        // shows it.
        click(mustFind(map, code));
        click(mustFind(map, "Dettaglio"));
        // The started detail screen is not launched on its own; it is built from the intent the
        // map queued, so it receives whatever the map put in that intent.
        return Robolectric.buildActivity(DettaglioPvActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    }

    private static String cell(TableLayout table, int row, int column) {
        // Rows and columns count from 0; a row that is not a TableRow or a cell that is not a
        // TextView throws ClassCastException.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /** Whether a survey waits for that station, read again from the preferences. */
    private boolean pending(String code) {
        // Resetting first makes the answer depend on what was saved, not on a copy an earlier call
        // kept in memory.
        SurveyDaInviare.reset();
        return SurveyDaInviare.getSurveyDaInviare(app).containsKey(code);
    }

    @Test
    public void detailShowsHeaderPhonesStateTablesPhotoAndPrices() {
        // Station 1001 fills every optional part of the screen: three phone lines, two payment
        // rows, a photo and four price rows.
        DettaglioPvActivity detail = openDetail("1001");

        assertEquals("1001 - Via Roma 1", text(detail, R.id.textRagioneSociale));
        assertEquals("Milano (MI) 20121", text(detail, R.id.textIndirizzo));
        assertEquals(R.drawable.misario_eu_small, drawable(view(detail, R.id.imageTipoPv)));
        assertEquals("Prezzo", text(detail, R.id.textTitoloPrezzi));
        assertEquals("tel. 02 1111111", text(detail, R.id.textTel01));
        assertEquals("tel. 02 2222222", text(detail, R.id.textTel02));
        assertEquals("tel. 02 3333333", text(detail, R.id.textTel03));
        assertEquals("stato del distributore: Aperto", text(detail, R.id.textStato));
        TableLayout cards = view(detail, R.id.tableServiziPagamento);
        assertEquals(2, cards.getChildCount());
        assertEquals(6, ((TableRow) cards.getChildAt(0)).getChildCount());
        assertEquals("Fuel card", cell(cards, 1, 1));
        TableLayout services = view(detail, R.id.tableServiziDistributore);
        assertEquals(1, services.getChildCount());
        assertEquals("Autolavaggio", cell(services, 0, 3));
        assertNotNull(((BitmapDrawable) ((ImageView) view(detail, R.id.imagePv)).getDrawable()).getBitmap());
        TableLayout prices = view(detail, R.id.tablePrezzi);
        assertEquals(4, prices.getChildCount());
        assertEquals("GASOLIO", cell(prices, 0, 0));
        // A price row holds the fuel name, the update time and a mode with a euro price to three
        // decimals.
        assertEquals("01/12/2026 06:00:00", cell(prices, 0, 1));
        assertEquals("self \u20ac 1.689", cell(prices, 0, 2));
        assertEquals("BENZINA", cell(prices, 1, 0));
        assertEquals("GPL", cell(prices, 2, 0));
        assertEquals("999999", cell(prices, 3, 0));
        assertEquals("servito \u20ac 2.100", cell(prices, 3, 2));
        // No promoter is logged in in this test, and the survey area stays hidden; the check-in
        // test logs in first and finds it visible.
        assertEquals(View.GONE, view(detail, R.id.dettaglioAreaSurvey).getVisibility());

        // Station 1002 takes the other branches: another brand icon and price title, the second
        // and third phone hidden, no photo bitmap and a single price row.
        detail = openDetail("1002");
        assertEquals("Prezzo Consigliato al Gestore", text(detail, R.id.textTitoloPrezzi));
        assertEquals(R.drawable.misario_ip_small, drawable(view(detail, R.id.imageTipoPv)));
        assertEquals(View.GONE, view(detail, R.id.textTel02).getVisibility());
        assertEquals(View.GONE, view(detail, R.id.textTel03).getVisibility());
        // The photo view still holds a BitmapDrawable whose bitmap is null, so the cast succeeds
        // and only the bitmap is missing.
        assertNull(((BitmapDrawable) ((ImageView) view(detail, R.id.imagePv)).getDrawable()).getBitmap());
        assertEquals(1, ((TableLayout) view(detail, R.id.tablePrezzi)).getChildCount());
        assertEquals("Bancomat", cell((TableLayout) view(detail, R.id.tableServiziPagamento), 0, 1));

        // getPuntoVendita relies on the stations loaded by the maps opened above; renaming 1006 to
        // 9999 and making it current lets the screen start without the map.
        PuntiVenditaFactory.getPuntoVendita("1006").setPv_codice("9999");
        PuntiVenditaFactory.setCurrentPv("9999");
        detail = start(DettaglioPvActivity.class);
        assertEquals("no prices of the station before", 0, ((TableLayout) view(detail, R.id.tablePrezzi)).getChildCount());
        // For that code the screen shows the generic error toast and leaves the price table empty.
        assertEquals(app.getString(R.string.generic_error_msg), toast());
    }

    @Test
    public void starTogglesTheFavouriteAndTheListOpensItsDetail() {
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        click(mustFind(map, "Preferiti"));
        // With no favourites saved, Preferiti only toasts and does not open the list.
        assertEquals("Nessun favorito salvato", toast());

        // The map started above stays alive and is used for the later Preferiti clicks, while
        // openDetail starts a map of its own.
        DettaglioPvActivity detail = openDetail("1001");
        ImageView star = view(detail, R.id.imagePreferito);
        assertEquals(R.drawable.misario_star_empty_small, drawable(star));
        click(star);
        // Tapping the star saves the favourite and swaps the image at once.
        assertEquals(R.drawable.misario_star_small, drawable(star));

        click(mustFind(map, "Preferiti"));
        // Now that a favourite exists, Preferiti starts the list screen, which is built from the
        // map's queued intent.
        Intent listIntent = shadowOf(map).getNextStartedActivity();
        ListaPreferitiActivity list = Robolectric.buildActivity(ListaPreferitiActivity.class, listIntent).setup().get();
        TableLayout rows = view(list, R.id.tableFavoriti);
        assertEquals(1, rows.getChildCount());
        assertEquals("1001 - Via Roma 1", mustFind(list, "1001 - Via Roma 1").getText().toString());
        // The current station is cleared so that the assertion below shows the list row is what
        // set it.
        PuntiVenditaFactory.setCurrentPv("");
        click(rows.getChildAt(0));
        assertEquals(DettaglioPvActivity.class, nextScreen(list));
        assertEquals("1001", PuntiVenditaFactory.getCurrentPv());

        // The detail screen is still usable after the list was shown; a second tap removes the
        // favourite, and Preferiti goes back to the toast.
        click(star);
        assertEquals(R.drawable.misario_star_empty_small, drawable(star));
        click(mustFind(map, "Preferiti"));
        assertEquals("Nessun favorito salvato", toast());
    }

    @Test
    public void checkInNeedsALocationKeepsThePendingSurveyAndIsRemovedAfterConfirmation() {
        login("agente1", "pwd1");
        PuntiVenditaFactory.setCurrentPv("0000");
        // A detail screen for code 0000 is taken through create, pause and stop before the real
        // one, so the later screen starts after another instance has stopped.
        Robolectric.buildActivity(DettaglioPvActivity.class).setup().pause().stop();
        // Permissions are denied after that, so the first check-in has no location access and must
        // fail with errore_no_posizione.
        shadowOf(app).denyPermissions(BaseActivity.PERMISSIONS);
        DettaglioPvActivity detail = openDetail("1001");
        assertEquals(View.VISIBLE, view(detail, R.id.dettaglioAreaSurvey).getVisibility());
        TextView checkIn = view(detail, R.id.dettaglioBtnCheckIn);
        TextView nota = view(detail, R.id.dettaglioBtnCreaNota);

        click(checkIn);
        assertEquals(app.getString(R.string.errore_no_posizione), toast());
        shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        // With permissions granted but no position yet, check-in still stores nothing.
        click(checkIn);
        assertFalse(pending("1001"));

        // A position close to the Milano coordinates of AddressBook; once the device has a
        // location, check-in stores a pending survey for 1001.
        locateAt(45.4643, 9.1901);
        click(checkIn);
        assertTrue(pending("1001"));
        LoggedPromotore.logoutPromotore(app);
        login("agente2", "pwd2");
        // The second agent checks in at 1005 without a new locateAt, using the position already
        // given.
        click(view(openDetail("1005"), R.id.dettaglioBtnCheckIn));
        assertTrue(pending("1005"));
        LoggedPromotore.logoutPromotore(app);
        login("agente1", "pwd1");
        // The pending queue is keyed by station code, so another agent's check-in and the logins
        // in between leave 1001's entry in place.
        assertTrue("kept through another agent's check-in", pending("1001"));
        assertTrue(nota.isEnabled());
        click(nota);
        // The note panel reaches its height only after delayed main-looper tasks run, so the clock
        // is moved forward 500 ms instead of calling idle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals((int) app.getResources().getDimension(R.dimen.dettaglio_container_nota_height),
                view(detail, R.id.dettaglioContainerNota).getLayoutParams().height);

        // Tapping check-in again on a station that already has a pending survey asks for
        // confirmation instead of checking in.
        click(checkIn);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.conferma_rimuovere_checkin), shadowOf(confirm).getMessage().toString());
        // Confirming removes the pending survey and disables the note button.
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(pending("1001"));
        assertFalse(nota.isEnabled());
    }

    @Test
    public void sentSurveyLeavesNoPendingOneAndSetsTheLastVisit() throws Exception {
        login("agente1", "pwd1");
        DettaglioPvActivity detail = openDetail("1001");
        locateAt(45.4643, 9.1901);
        click(view(detail, R.id.dettaglioBtnCheckIn));
        click(view(detail, R.id.dettaglioBtnCreaNota));
        ((EditText) view(detail, R.id.dettaglioContenutoNota)).setText("Tutto in ordine");

        // Sending posts the survey to the stub server; on success the pending entry is removed and
        // the station's last-visit date is set.
        click(view(detail, R.id.dettaglioBtnInviaNota));
        assertEquals(app.getString(R.string.survey_inviata), toast());
        assertFalse(pending("1001"));
        assertNotNull(PuntiVenditaFactory.getPuntoVendita("1001").getDataUltimoSurvey());
        // StubServer.start is called here for the server object it returns, whose getSurveys lists
        // the posted surveys; the last entry is the one this test sent.
        List<Map<String, String>> received = StubServer.start(StubServer.PORT).getSurveys();
        assertEquals("Tutto in ordine", received.get(received.size() - 1).get("note_agente"));
        assertEquals("agente1", received.get(received.size() - 1).get("codice_agente"));
    }

    @Test
    public void surveyRefusedByTheServerStaysPending() {
        login("agente1", "pwd1");
        // Starting the map loads the stations, so getPuntoVendita('1002') below finds one to
        // rename.
        start(RicercaPosizioneActivity.class);
        PuntiVenditaFactory.getPuntoVendita("1002").setPv_codice("9999");
        PuntiVenditaFactory.setCurrentPv("9999");
        DettaglioPvActivity detail = start(DettaglioPvActivity.class);
        // The position matches the Bergamo coordinates of AddressBook.
        locateAt(45.6983, 9.6773);
        click(view(detail, R.id.dettaglioBtnCheckIn));

        click(view(detail, R.id.dettaglioBtnInviaNota));
        // The server refuses the survey for code 9999, so the toast reports it as not sent and the
        // entry is kept.
        assertEquals(app.getString(R.string.survey_non_inviata), toast());
        assertTrue(pending("9999"));
    }
}
