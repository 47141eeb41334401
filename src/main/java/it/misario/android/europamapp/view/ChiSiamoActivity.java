/*
 * Static text screen: shows an HTML string resource in textBody under the toolbar. Its three
 * overridden handlers start the same screens the base versions would.
 */
package it.misario.android.europamapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import it.misario.android.europamapp.R;

public class ChiSiamoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textBody = (TextView) findViewById(R.id.textBody);
        // Html.fromHtml applies the markup; with no movement method set, links in this text are
        // not tappable.
        textBody.setText(Html.fromHtml(getString(R.string.testo_chi_siamo)));
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_chi_siamo;
    }

    @Override protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void openContattiActivity(View view) {
        Intent i = new Intent(this, ContattiActivity.class);
        startActivity(i);
    }

    @Override
    public void openFidelityCardActivity(View view) {
        Intent i = new Intent(this, FidelityCardActivity.class);
        startActivity(i);
    }

    @Override
    public void openFuelCardActivity(View view) {
        Intent i = new Intent(this, FuelCardActivity.class);
        startActivity(i);
    }
}
