/*
 * Screen base: onCreate applies the subclass layout, installs the toolbar as the action bar with
 * an up arrow when asked, and keeps the soft keyboard closed. Also holds the shared helpers used
 * by screens: toasts, a date formatter, handlers that each start one screen, a runtime-permission
 * check and an external link.
 */
package it.misario.android.europamapp.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import it.misario.android.europamapp.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base for all screens. Subclasses give the layout and whether it has a toolbar. When
 * hasActionBar() is true the layout must contain toolbar_misario.
 */
public abstract class BaseActivity extends ActionBarActivity {

    /**
     * Request code meant to go with the PERMISSIONS array when permissions are asked for.
     */
    public static final int PERMISSION_ALL = 100;
    public static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before customizeActionBar, which finds the toolbar inside this layout.
        setContentView(getLayoutResource());

        if (hasActionBar()) {
            customizeActionBar();
        }

        // Keeps the keyboard closed when the screen opens, even if a text field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

    protected void customizeActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_misario);
        // Empty title so only the background image shows on the toolbar.
        toolbar.setTitle("");

        BitmapDrawable backgroundDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.action_back));

        toolbar.setBackground(backgroundDrawable);

        // Must come before manageBackButton, because getSupportActionBar() returns null until a
        // toolbar is set.
        setSupportActionBar(toolbar);

        manageBackButton();

    }

    /**
     * Subclasses can override this to change or drop the up arrow.
     */
    protected void manageBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected abstract int getLayoutResource();

    protected abstract boolean hasActionBar();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled as back, so it returns to the previous screen on the stack.
        // Other items return false without calling super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
	 * Utility per messaggi di errore
	 */
	protected void giveError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

	/**
	 * Utility per messaggi informativi
	 */
	protected void giveMessage(String msg) {
		giveMessage(this, msg);
	}

    /**
     * Utility per messaggi informativi
     */
	public static void giveMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

    /**
     * Ritorna un oggetto utile per il parsing delle date all'interno dell'app
     */
    public static SimpleDateFormat getDateFormatter() {
        // A new formatter on every call, with the pattern day/month/four-digit year in the device
        // locale.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    }

    /*********************** Controller interface ***********************/

	public void openRicercaPosizioneActivity(View v) {
		// Each open method starts a new instance of its screen on top of the current one; the View
		// parameter gives the signature a layout onClick attribute needs.
		Intent i = new Intent(this, RicercaPosizioneActivity.class);
		startActivity(i);
	}

	public void openElencoDistributoriPromotoreActivity(View v) {
		Intent i = new Intent(this, ElencoDistributoriPromotoreActivity.class);
		startActivity(i);
	}

	public void openChiSiamoActivity(View v) {
		Intent i = new Intent(this, ChiSiamoActivity.class);
		startActivity(i);
	}

	public void openContattiActivity(View v) {
		Intent i = new Intent(this, ContattiActivity.class);
		startActivity(i);
	}

	public void openFidelityCardActivity(View v) {
		Intent i = new Intent(this, FidelityCardActivity.class);
		startActivity(i);
	}

	public void openFuelCardActivity(View v) {
		Intent i = new Intent(this, FuelCardActivity.class);
		startActivity(i);
	}

	public void openMainActivity(View v) {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
	}

    /*
    Runtime permissions
     */

    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted. A null context, a null array or an
        // empty array all give true without any check.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    public void openCarteCarburante(View view) {
        // Opened by whatever app handles ACTION_VIEW for this URL; if no app can, startActivity
        // throws ActivityNotFoundException.
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://carburanti.example/stazioni-di-servizio/carte-carburante/"));
        startActivity(viewIntent);
    }

}
