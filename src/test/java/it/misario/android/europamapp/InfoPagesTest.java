/*
 * Tests the four information pages reached from home: that home and every page link to every other
 * page, the contacts page's images and links, the fuel card web link, and the toolbar's up arrow.
 * LABELS and PAGES are parallel arrays, so entry i of one must match entry i of the other.
 */
package it.misario.android.europamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;

import it.misario.android.europamapp.view.ChiSiamoActivity;
import it.misario.android.europamapp.view.ContattiActivity;
import it.misario.android.europamapp.view.FidelityCardActivity;
import it.misario.android.europamapp.view.FuelCardActivity;
import it.misario.android.europamapp.view.MainActivity;

public class InfoPagesTest extends AppHarness {

    private static final String[] LABELS = {"Chi siamo", "Contatti", "Fidelity card", "Fuel card"};
    private static final Class<?>[] PAGES = {ChiSiamoActivity.class, ContattiActivity.class, FidelityCardActivity.class, FuelCardActivity.class};

    @Test
    public void homeAndEachPageLinkTheOtherPages() {
        MainActivity home = start(MainActivity.class);
        for (int i = 0; i < PAGES.length; i++) {
            // Home must open every page by its label.
            click(mustFind(home, LABELS[i]));
            assertEquals(PAGES[i], nextScreen(home));

            Activity page = start(PAGES[i].asSubclass(Activity.class));
            // A page's body text begins with that page's own label.
            assertTrue(text(page, R.id.textBody).startsWith(LABELS[i]));
            for (int j = 0; j < PAGES.length; j++) {
                // Only the link to the page itself is skipped, so the four pages take 12
                // page-to-page clicks in all.
                if (j != i) {
                    click(mustFind(page, LABELS[j]));
                    assertEquals(PAGES[j], nextScreen(page));
                }
            }
        }
    }

    @Test
    public void contactsShowImagesAndTappableLinks() {
        TextView body = view(start(ContattiActivity.class), R.id.textBody);
        Spanned text = (Spanned) body.getText();

        // The contacts body holds two inline images and three URL spans; LinkMovementMethod is
        // what makes those spans respond to taps.
        assertEquals(2, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals(3, text.getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(body.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void fuelCardLinkOpensTheWebPage() {
        FuelCardActivity page = start(FuelCardActivity.class);
        // The tap starts an ACTION_VIEW intent for a web page rather than one of the app's
        // screens.
        click(mustFind(page, "Carte carburante"));

        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().contains("carte-carburante"));
    }

    @Test
    public void toolbarUpArrowGoesBack() {
        ChiSiamoActivity page = start(ChiSiamoActivity.class);
        // DISPLAY_HOME_AS_UP is one bit among the display options, so it is tested with a mask.
        assertTrue((page.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Selecting android.R.id.home must finish the page.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }
}
