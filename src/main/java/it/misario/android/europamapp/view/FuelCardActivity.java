/*
 * Shows a screen whose body is an HTML-formatted string resource, rendered into a TextView through
 * Html.fromHtml, and provides three click handlers that each start another activity with a plain
 * Intent.
 */
package it.misario.android.europamapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import it.misario.android.europamapp.R;

public class FuelCardActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fuel_card;
    }

    @Override
    protected boolean hasActionBar() {
        return  true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is looked up only after super.onCreate, so the layout named by
        // getLayoutResource must be in place by then.
        TextView textBody = (TextView)findViewById(R.id.textBody);
        textBody.setText(Html.fromHtml(getString(R.string.testo_fuel_card)));
    }



    /**
     * The View argument is never read; each of the three handlers only starts its target activity
     * on top of this one.
     */
    @Override
    public void openChiSiamoActivity (View view)
    {
        // Start the corresponding activity
        Intent intent = new Intent(this, ChiSiamoActivity.class);
        startActivity(intent);
    }

    @Override
    public void openContattiActivity (View view)
    {
        // Start the corresponding activity
        Intent intent = new Intent(this, ContattiActivity.class);
        startActivity(intent);
    }

    @Override
    public void openFidelityCardActivity (View view)
    {
        // Start the corresponding activity
        Intent intent = new Intent(this, FidelityCardActivity.class);
        startActivity(intent);
    }


}
