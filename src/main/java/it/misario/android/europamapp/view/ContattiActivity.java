/*
 * Static contact screen: renders an HTML string with inline icons and tappable links. Image tags
 * are resolved by the inner ImageGetter. Its three overridden handlers start the same screens as
 * the base versions.
 */
package it.misario.android.europamapp.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import it.misario.android.europamapp.R;

public class ContattiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textBody = (TextView) findViewById(R.id.textBody);
        // The ImageGetter supplies drawables for img tags; the null tag handler leaves unknown
        // tags to the default handling.
        textBody.setText(Html.fromHtml(getString(R.string.testo_contatti_nuovo), new ImageGetter(), null));
        // LinkMovementMethod is what makes the links in the text respond to taps.
        textBody.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_contatti;
    }

    @Override protected boolean hasActionBar() {
        return true;
    }

    private class ImageGetter implements Html.ImageGetter
    {
        @Override
        public Drawable getDrawable(String source)
        {
            int resId = 0;
            // Matches exact, case-sensitive src values; any other name returns null, so no
            // drawable is supplied for it.
            if (source.equals("linkedin.png"))
                resId = R.drawable.linkedin;
            else if (source.equals("facebook.png"))
                resId = R.drawable.facebook;
            else
                return null;

            Drawable d = getResources().getDrawable(resId);
            // Html draws the image at these bounds, 60 by 60 pixels; a drawable without bounds
            // would take no space.
            d.setBounds(0, 0, 60, 60);
            return d;
        }
    }

    @Override
    public void openChiSiamoActivity(View view) {
        Intent i = new Intent(this, ChiSiamoActivity.class);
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
