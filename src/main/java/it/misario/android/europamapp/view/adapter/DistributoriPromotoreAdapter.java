/*
 * Builds one list row per PuntoVendita, showing its code in bold with the address and the date of
 * its last survey. A row turns red and shows an alert icon when the store code is a key in
 * mSurveyDaInviare. The store list can be replaced later through setPuntiVendita, which redraws
 * the list. The survey map is fixed when the adapter is built.
 */
package it.misario.android.europamapp.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.PuntoVendita;
import it.misario.android.europamapp.model.SurveyDaInviare;
import it.misario.android.europamapp.view.BaseActivity;

import java.util.List;

public class DistributoriPromotoreAdapter extends BaseAdapter 
{
    /**
     * getCount, getItem and getView all read this list, so it must not be null once the list view
     * asks for rows.
     */
    List<PuntoVendita> mPuntiVendita;
    Context mContext;

    SurveyDaInviare mSurveyDaInviare;

    public DistributoriPromotoreAdapter(List<PuntoVendita> puntiVendita, SurveyDaInviare surveyDaInviare, Context c) 
    {
        mPuntiVendita = puntiVendita;
        mSurveyDaInviare = surveyDaInviare;
        mContext = c;
    }

    public void setPuntiVendita(List<PuntoVendita> puntiVendita) {
        mPuntiVendita = puntiVendita;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() 
    {
        return mPuntiVendita.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return mPuntiVendita.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        // The id is only the position, so an id refers to another store after setPuntiVendita
        // swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A fresh row is inflated on every call, so a row never keeps the red background or icon
        // of another store, and rows without pending data need no reset.
        View row = inflater.inflate(R.layout.adapter_distributore_promotore, parent, false);
        
        PuntoVendita pv = mPuntiVendita.get(position);

        TextView distributorePromotore = (TextView) row.findViewById(R.id.adapterDistrPromo_distributore);
        TextView ultimaVisita = (TextView) row.findViewById(R.id.adapterDistrPromo_ultimaVisita);

        // Html.fromHtml turns the b tag into bold, so store code 123 shows as a bold 123, then a
        // dash, address, locality, the province in brackets and the CAP.
        distributorePromotore.setText(Html.fromHtml(String.format("<b>%s</b> - %s %s (%s) %s",
        					 pv.getPv_codice(), 
                             pv.getIndirizzo(), 
                             pv.getLocalita(), 
                             pv.getProvincia(), 
                             pv.getCap())));
        
        // A store with no recorded survey date shows "-". Otherwise the date is formatted with the
        // formatter shared through BaseActivity.
        ultimaVisita.setText(pv.getDataUltimoSurvey() != null ? BaseActivity.getDateFormatter().format(pv.getDataUltimoSurvey().getTime()) : "-");

        // set background color in per indicare che i dati del checklist out non sono stati inviati
        if (mSurveyDaInviare.containsKey(pv.getPv_codice())) {
            // imposta il colore di sfondo al riquadro
            LinearLayout layout = (LinearLayout)row.findViewById(R.id.adapterDistrPromo_sfondo);
            layout.setBackgroundResource(R.drawable.riquadro_rosso);

            // imposta icona come alert
            ImageView result = (ImageView)row.findViewById(R.id.adapterDistrPromo_nota_alert);
            result.setVisibility(View.VISIBLE);
        }

        return row;
    }

}
