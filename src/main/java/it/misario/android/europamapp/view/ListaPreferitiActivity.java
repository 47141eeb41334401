/*
 * Builds a table of saved favourite sales points from a private SharedPreferences file. Each
 * stored value is treated as a code, resolved to a PuntoVendita through PuntiVenditaFactory, and
 * turned into an inflated row showing code, address, locality and a brand logo. Tapping a row
 * reads the code back from that row's textNumPv field, stores it as the factory's current sales
 * point and then starts DettaglioPvActivity. onTableRowClick repeats the same steps for a view
 * passed in and reports the outcome as a boolean.
 */
package it.misario.android.europamapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.PuntoVendita;

import java.util.Iterator;
import java.util.Map;

public class ListaPreferitiActivity extends BaseLoggableActivity {

    /**
     * Name of the SharedPreferences file; only its values are read here, so the keys are free as
     * long as each value is a sales-point code string.
     */
    public static final String PREFS_NAME = "Favoriti";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_lista_preferiti;
    }

    @Override
    protected boolean hasActionBar() {
        return  true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // getAll returns every entry, but the iteration order of the map's values is not
        // specified, so rows need not appear in the order favourites were saved.
        Map<String, ?> prefs = settings.getAll();
        Iterator<?> entries = prefs.values().iterator();

        // Crea tutti i layout per ogni PV salvato nella lista
        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableFavoriti);


        while (entries.hasNext()){

            // Each stored value must be a String code that the factory resolves to a PuntoVendita,
            // since pv is used below without a check.
            PuntoVendita pv = PuntiVenditaFactory.getPuntoVendita((String) entries.next());
            // Inflating with the table as parent but attachToRoot false gives the row the table's
            // layout params, while the actual attach is left to addView at the end of the loop.
            TableRow row = (TableRow) inflater.inflate(R.layout.row_lista_preferiti, tableLayout, false);
            row.setOnClickListener( new View.OnClickListener() {
                public void onClick( View view ) {
                    // The code is read from the tapped row's own textNumPv, set further down,
                    // rather than captured from pv, so each row opens the sales point it displays.
                    String tutto = ((TextView) view.findViewById(R.id.textNumPv)).getText().toString();

                    Context context = getApplicationContext();
                    if ( (tutto != null) && (tutto.length() != 0) ) {
                        // The current sales point is stored in the factory before the activity
                        // starts, because the Intent carries no extras identifying it.
                        PuntiVenditaFactory.setCurrentPv(tutto);
                        Intent intent = new Intent(context, DettaglioPvActivity.class);
                        startActivity(intent);
                    }
                    else {
                        CharSequence text = "Nessun punto vendita selezionato";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                }
            } );

            ((TextView) row.findViewById(R.id.textRagioneSociale)).setText(pv.getPv_codice() + " - " + pv.getIndirizzo());
            ((TextView) row.findViewById(R.id.textIndirizzo)).setText(pv.getLocalita()+" ("+pv.getProvincia()+") "+pv.getCap());

            ImageView imageTipoPv = (ImageView) row.findViewById(R.id.imageTipoPv);
            // Brand codes are compared with string resources; a code matching none of the four
            // leaves the ImageView with whatever image the row layout gives it.
            if (pv.getBrand_codice().equals(getString(R.string.codice_brand_misario)))
                imageTipoPv.setImageResource(R.drawable.misario_eu_small);
            else if (pv.getBrand_codice().equals(getString(R.string.codice_brand_ip)))
                imageTipoPv.setImageResource(R.drawable.misario_ip_small);
            else if (pv.getBrand_codice().equals(getString(R.string.codice_brand_europamself)))
                imageTipoPv.setImageResource(R.drawable.misario_euself_small);
            else if (pv.getBrand_codice().equals(getString(R.string.codice_brand_blackoils)))
                imageTipoPv.setImageResource(R.drawable.blackoils_small);

            ((TextView) row.findViewById(R.id.textNumPv)).setText(pv.getPv_codice());

            tableLayout.addView(row);
        }
    }

    /**
     * Returns true when a detail screen was started, and false when the row's code text was empty
     * and a toast was shown instead.
     */
    public boolean onTableRowClick(View view) {
        String tutto = ( (TextView) view.findViewById(R.id.textNumPv) ).getText().toString();

        Context context = getApplicationContext();
        if ( (tutto != null) && (tutto.length() != 0) ) {
            PuntiVenditaFactory.setCurrentPv(tutto);
            Intent intent = new Intent(this, DettaglioPvActivity.class);
            startActivity(intent);
            return true;
        }
        else {
            CharSequence text = "Nessun punto vendita selezionato";
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return false;
        }
    }
}
