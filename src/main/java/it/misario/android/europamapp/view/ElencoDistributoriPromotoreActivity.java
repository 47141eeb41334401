/*
 * Lists the promoter's stations behind a text filter, with stations that have a pending survey
 * first. onResume takes the list cached in PuntiVenditaFactory or, when it is empty, fetches it
 * with GetPuntiVenditaAsyncTask behind a progress dialog; processFinish then reloads it from the
 * factory. Every change to the list goes through filtraPuntiVendita into refresh, which orders the
 * stations and either creates the adapter or swaps in its list. A tap stores the station code in
 * the factory and opens the detail screen. refresh reads mSurveyDaInviare, which is set only for a
 * logged promoter.
 */
package it.misario.android.europamapp.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.PuntoVendita;
import it.misario.android.europamapp.utilities.AbstractAsyncTask;
import it.misario.android.europamapp.utilities.AsyncResponse;
import it.misario.android.europamapp.view.adapter.DistributoriPromotoreAdapter;
import it.misario.android.europamapp.webservice.GetPuntiVenditaAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class ElencoDistributoriPromotoreActivity extends BaseLoggableActivity implements
		AsyncResponse {

	private ListView mElencoDistributoriListView;
	private DistributoriPromotoreAdapter mAdapter;

	private List<PuntoVendita> mPuntiVendita;

	ProgressDialog mProgress;

	private TextView mEmpty;
    private TextView mFiltro;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // In questa schermata il bottone dell'elenco resta nascosto
        mBtnListaDistributori.setVisibility(View.GONE);

		mEmpty = (TextView) findViewById(R.id.elencoDistributoriVuoto);

		mElencoDistributoriListView = (ListView) findViewById(R.id.elencoDistributori);
		mElencoDistributoriListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {

						// The adapter is null only before the first non-empty refresh, when the
						// list is hidden anyway.
						if (mAdapter != null) {
							PuntoVendita pv = (PuntoVendita) mAdapter
									.getItem(position);
							// The chosen station travels through the factory rather than the
							// Intent, so this must run before startActivity.
							PuntiVenditaFactory.setCurrentPv(pv.getPv_codice());

							Intent i = new Intent(
									ElencoDistributoriPromotoreActivity.this,
									DettaglioPvActivity.class);
							startActivity(i);
						}
					}
				});

        // filtro sull'elenco
        mFiltro = (TextView) findViewById(R.id.loginPromotoreUsername);
        // The filter field uses the id loginPromotoreUsername; each edit refilters the full list.
        mFiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filtraPuntiVendita(s.toString());
            }
        });

	}

    private void filtraPuntiVendita(String filtro) {
        // An empty filter shows the full list; when mPuntiVendita is null or empty, an empty list
        // reaches refresh and the empty message appears.
        if (filtro.equals("")) {
            refresh(mPuntiVendita);
        } else {
            List<PuntoVendita> tmp = new ArrayList<>();
            if (mPuntiVendita != null && mPuntiVendita.size() != 0) {
                for (PuntoVendita pv : mPuntiVendita) {
                    if (inFiltro(pv, filtro)) {
                        tmp.add(pv);
                    }
                }
                refresh(tmp);
            } else {
                refresh(tmp);
            }
        }
    }

    /**
     * A case-insensitive prefix match on any of six fields; ris is never changed, so no match
     * gives false. Example: "mi" matches the place "Milano" and the province "MI", but not the
     * address "Via Milano". None of the six getters may return null.
     */
    private boolean inFiltro(PuntoVendita pv, String filtro) {

        boolean ris = false;

        if (pv != null && filtro != null) {
            String filtroMinuscolo = filtro.toLowerCase();
            if (pv.getPv_codice().toLowerCase().startsWith(filtroMinuscolo) || pv.getIndirizzo().toLowerCase().startsWith(filtroMinuscolo)
                    || pv.getLocalita().toLowerCase().startsWith(filtroMinuscolo) || pv.getProvincia().toLowerCase().startsWith(filtroMinuscolo)
                    || pv.getCap().toLowerCase().startsWith(filtroMinuscolo) || pv.getBrand_descrizione().toLowerCase().startsWith(filtroMinuscolo)) {
                return true;
            }
        }

        return ris;
    }

    @Override protected boolean hasActionBar() {
        return true;
    }

    /*
    Il bottone dell'elenco resta sempre nascosto
    */
    @Override protected void updateBtnListaDistributori() {
        mBtnListaDistributori.setVisibility(View.GONE);
    }

    @Override
	protected void onResume() {
		super.onResume();

		// The first resume loads the list; later resumes only refilter, which reapplies the filter
		// text and the pending-survey order.
		if (mPuntiVendita == null) {
			mPuntiVendita = PuntiVenditaFactory.getAllPuntiVendita();

            if (mPuntiVendita == null || mPuntiVendita.size() == 0) {
                // An indeterminate dialog that processFinish dismisses.
                mProgress = ProgressDialog.show(this, getString(R.string.attendere), getString(R.string.caricamento_dati), true);
                // The activity serves both as the context and as the delegate that receives
                // processFinish.
                new GetPuntiVenditaAsyncTask(this, this).execute();
            } else {
                filtraPuntiVendita(mFiltro.getText().toString());
            }
		} else {
            filtraPuntiVendita(mFiltro.getText().toString());
        }

	}

	private void refresh(List<PuntoVendita> pvs) {

		// On null or empty, the message is shown and the list is hidden; the adapter is kept for
		// later.
		if (pvs == null || pvs.size() == 0) {

            mEmpty.setVisibility(View.VISIBLE);
            mEmpty.setText(getString(R.string.nessun_distributore));
            mElencoDistributoriListView.setVisibility(View.GONE);

		} else {

            List<PuntoVendita> vpSurvey = new ArrayList<PuntoVendita>();
            List<PuntoVendita> vpTutti = new ArrayList<PuntoVendita>();

            // This split keeps each group's original order. Example: [A, B, C] with a pending
            // survey for B becomes [B, A, C].
            for (PuntoVendita pvN : pvs) {
                if (mSurveyDaInviare.containsKey(pvN.getPv_codice())) {
                    vpSurvey.add(pvN);
                } else {
                    vpTutti.add(pvN);
                }
            }

            vpSurvey.addAll(vpTutti);

            mEmpty.setVisibility(View.GONE);
            mElencoDistributoriListView.setVisibility(View.VISIBLE);
            // The adapter is created once; later refreshes only hand it the new ordered list.
            if (mAdapter == null) {
                mAdapter = new DistributoriPromotoreAdapter(vpSurvey,
                        mSurveyDaInviare, this);

                mElencoDistributoriListView.setAdapter(mAdapter);
            } else {
                mAdapter.setPuntiVendita(vpSurvey);
            }

		}

	}

	@Override
    public void processFinish(AbstractAsyncTask.ResultCode result) {
		// The dialog is dismissed for every result; ERROR_NO_CONNECTION reaches default and shows
		// no message.
		if (mProgress != null) {
			mProgress.dismiss();
		}
		switch (result) {
			case SUCCESS:
                // The task put a new list in the factory: take it before filtering.
                mPuntiVendita = PuntiVenditaFactory.getAllPuntiVendita();
                filtraPuntiVendita(mFiltro.getText().toString());
				break;
			case ERROR:
				giveError(getString(R.string.generic_error_msg));
				break;
			default:
				break;
		}
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_elenco_distributori_promotore;
    }
}
