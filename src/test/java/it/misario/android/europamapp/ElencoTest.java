/*
 * Tests the promoter's station list: which stations it shows and in what order, how a waiting
 * survey marks a row, the text filter, and the list button on the map. waitingSurveyFor puts a
 * survey for agente1 straight into SurveyDaInviare, so a station can be pending without a
 * check-in. Station codes are read from the adapter's items rather than from row views.
 */
package it.misario.android.europamapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.PuntoVendita;
import it.misario.android.europamapp.model.Survey;
import it.misario.android.europamapp.model.SurveyDaInviare;
import it.misario.android.europamapp.view.DettaglioPvActivity;
import it.misario.android.europamapp.view.ElencoDistributoriPromotoreActivity;
import it.misario.android.europamapp.view.RicercaPosizioneActivity;

public class ElencoTest extends AppHarness {

    /**
     * Codes in adapter order, which reflects the current filter; no row views are created.
     */
    private static List<String> listed(ListView list) {
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((PuntoVendita) list.getAdapter().getItem(i)).getPv_codice());
        }
        return codes;
    }

    private void waitingSurveyFor(String code) {
        // Stored with the app context, so screens started afterwards see the survey; its
        // coordinates and time are not checked by these tests.
        SurveyDaInviare.getSurveyDaInviare(app).put(new Survey("agente1", code, new GregorianCalendar(), 45.0, 9.0), app);
    }

    @Test
    public void listOpenedBeforeAnyDownloadShowsOwnStationsPendingFirstAndFilters() {
        login("agente1", "pwd1");
        waitingSurveyFor("1006");
        // No map has been opened in this test, so the list is built without any earlier screen
        // having loaded stations.
        ElencoDistributoriPromotoreActivity screen = start(ElencoDistributoriPromotoreActivity.class);
        ListView list = view(screen, R.id.elencoDistributori);

        // 1006 comes first because a survey waits for it; it has no last visit, so its row shows
        // '-'.
        assertEquals(List.of("1006", "1001", "1002"), listed(list));
        assertEquals(View.GONE, view(screen, R.id.elencoDistributoriVuoto).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.btnListaDistributori).getVisibility());
        // getView is called on the adapter directly to inspect a row without scrolling the list.
        View pendingRow = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.riquadro_rosso, shadowOf(pendingRow.findViewById(R.id.adapterDistrPromo_sfondo).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, pendingRow.findViewById(R.id.adapterDistrPromo_nota_alert).getVisibility());
        assertEquals("-", ((TextView) pendingRow.findViewById(R.id.adapterDistrPromo_ultimaVisita)).getText().toString());
        View visitedRow = list.getAdapter().getView(2, null, list);
        assertEquals("15/11/2026", ((TextView) visitedRow.findViewById(R.id.adapterDistrPromo_ultimaVisita)).getText().toString());
        assertEquals(View.GONE, visitedRow.findViewById(R.id.adapterDistrPromo_nota_alert).getVisibility());

        // On this screen the filter field uses the id loginPromotoreUsername.
        EditText filter = view(screen, R.id.loginPromotoreUsername);
        // Filtering ignores case and matches more than the code: 'BERG' keeps 1002, 'rete eu'
        // keeps two stations and '201' keeps only 1001.
        filter.setText("BERG");
        assertEquals(List.of("1002"), listed(list));
        filter.setText("rete eu");
        assertEquals(List.of("1006", "1001"), listed(list));
        filter.setText("201");
        assertEquals(List.of("1001"), listed(list));
        filter.setText("xyz");
        assertEquals(View.VISIBLE, view(screen, R.id.elencoDistributoriVuoto).getVisibility());
        assertEquals(app.getString(R.string.nessun_distributore), text(screen, R.id.elencoDistributoriVuoto));
        // Clearing the filter shows the list again.
        filter.setText("");
        assertEquals(View.VISIBLE, list.getVisibility());

        // Item 1 is 1001 in the unfiltered order; clicking it makes that station current and opens
        // its detail.
        shadowOf(list).performItemClick(1);
        assertEquals("1001", PuntiVenditaFactory.getCurrentPv());
        assertEquals(DettaglioPvActivity.class, nextScreen(screen));
    }

    @Test
    public void toolbarListButtonShowsTheAlertWhileASurveyWaits() {
        login("agente1", "pwd1");
        RicercaPosizioneActivity map = start(RicercaPosizioneActivity.class);
        ImageView button = view(map, R.id.btnListaDistributori);
        assertEquals(View.VISIBLE, button.getVisibility());
        // With nothing pending the button shows the plain list icon.
        assertEquals(R.drawable.ico_elenco, drawable(button));

        waitingSurveyFor("1001");
        // A new map is started to pick up the survey added after the first map was created.
        map = start(RicercaPosizioneActivity.class);
        button = view(map, R.id.btnListaDistributori);
        assertEquals(R.drawable.ico_elenco_alert, drawable(button));
        click(button);
        assertEquals(ElencoDistributoriPromotoreActivity.class, nextScreen(map));
    }
}
