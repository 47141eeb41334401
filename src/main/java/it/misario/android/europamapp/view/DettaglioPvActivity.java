/*
 * Shows the detail screen for the point of sale selected in PuntiVenditaFactory. It fills in the
 * address, favourite star, brand logo, phone numbers, status and image, lays out payment cards and
 * services three to a table row, and shows the price list, fetching prices first with
 * GetPrezziAsyncTask when the loaded list is empty. For a logged promoter it adds a check-in flow.
 * A location client is connected in onStart and onResume and disconnected in onStop. Check-in
 * stores a Survey keyed by point-of-sale code in SurveyDaInviare, the note typed for it is saved
 * back on stop, and sending finalizes it with the current position and removes it once
 * SendSurveyTask reports success.
 */
package it.misario.android.europamapp.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.Carta;
import it.misario.android.europamapp.model.LoggedPromotore;
import it.misario.android.europamapp.model.Prezzo;
import it.misario.android.europamapp.model.Prodotto;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.PuntoVendita;
import it.misario.android.europamapp.model.Servizio;
import it.misario.android.europamapp.model.Survey;
import it.misario.android.europamapp.model.SurveyDaInviare;
import it.misario.android.europamapp.utilities.AbstractAsyncTask;
import it.misario.android.europamapp.utilities.AnimationUtilities;
import it.misario.android.europamapp.utilities.AsyncResponse;
import it.misario.android.europamapp.utilities.ConnectionDetector;
import it.misario.android.europamapp.webservice.GetImageAsyncTask;
import it.misario.android.europamapp.webservice.GetPrezziAsyncTask;
import it.misario.android.europamapp.webservice.SendSurveyTask;

import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * The activity is its own AsyncResponse for the price task and its own callbacks and location
 * listener for the GoogleApiClient, so task results, connection events and location fixes all come
 * back to this instance.
 */
public class DettaglioPvActivity extends BaseLoggableActivity implements AsyncResponse, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Set once in onCreate; every survey lookup, store and removal uses its code as the key, so
	 * survey methods assume it is not null.
	 */
	private PuntoVendita mPuntoVendita;
    /**
     * Created only when the point of sale has no prices loaded; its outcome arrives in
     * processFinish.
     */
    GetPrezziAsyncTask asyncTask = null;
    /**
     * Started in loadPuntoVendita with the point-of-sale code; it is given the target ImageView at
     * construction.
     */
    GetImageAsyncTask asyncTaskDownloadImmagine = null;

	/**
	 * A code counts as a favourite when it is present as a key in these preferences; addFavorito
	 * stores the code as both key and value and removes it to unmark.
	 */
	public static final String PREFS_NAME = "Favoriti";

	/**
	 * These views are looked up only for a logged promoter in onCreate and stay null otherwise,
	 * which is why the location callbacks null-check mWarningNoPosizione.
	 */
	private TextView mBtnCheckIn;
	private TextView mBtnCreaNota;
	private TextView mBtnInviaNota;
	private EditText mContenutoNota;
	private LinearLayout mDettaglioContainerNota;
	private TextView mWarningNoPosizione;
	/**
	 * Kept in step by openNota and closeNota so toggleNota knows whether to collapse or expand the
	 * note panel.
	 */
	private boolean mIsNotaOpen = false;
	/**
	 * Pending surveys keyed by point-of-sale code, loaded in onCreate for promoters only; put and
	 * remove are given this activity as context.
	 */
	private SurveyDaInviare mSurveyDaInviare;


	/**
	 * Shared by every instance; it asks for high accuracy every 20000 ms, accepting fixes as often
	 * as every 16 ms. It is used only in onConnected, and the delivered fixes only hide the
	 * warning, because check-in and sending read getLastLocation instead.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
		    .setInterval(20000)         // 20 seconds
		    .setFastestInterval(16)    // 16ms
		    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Built lazily by setUpLocationClientIfNeeded and kept for the life of the activity; it
	 * connects in onStart and onResume and disconnects in onStop.
	 */
	private GoogleApiClient mLocationClient;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_dettaglio_pv;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The current point of sale comes from PuntiVenditaFactory and may be null.
		// loadPuntoVendita, loadSurvey and hasSurvey all check for it.
		mPuntoVendita = PuntiVenditaFactory.getPuntoVendita(PuntiVenditaFactory.getCurrentPv());

		loadPuntoVendita();

		if (isLoggedPromotore()) {
			mBtnCheckIn=(TextView) findViewById(R.id.dettaglioBtnCheckIn);
			mBtnCreaNota=(TextView) findViewById(R.id.dettaglioBtnCreaNota);
			mBtnInviaNota=(TextView) findViewById(R.id.dettaglioBtnInviaNota);
			mContenutoNota=(EditText) findViewById(R.id.dettaglioContenutoNota);
			mDettaglioContainerNota=(LinearLayout) findViewById(R.id.dettaglioContainerNota);
			mWarningNoPosizione= (TextView) findViewById(R.id.dettaglioWaringNoPosizione);


			// Must come before loadSurvey, since hasSurvey dereferences this map.
			mSurveyDaInviare = SurveyDaInviare.getSurveyDaInviare(this);

			// true also attaches the three button listeners; the refresh after a successful send
			// passes false and only restores the panel and button state.
			loadSurvey(true);

			// The survey area is made visible only on this promoter path.
			findViewById(R.id.dettaglioAreaSurvey).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restores the note panel from any stored survey for this code. A non-empty note is put back
	 * in the text box and the panel opens without animation, while a null or "" note, or no survey
	 * at all, leaves it closed. The button styling is then refreshed, and only when
	 * aggiungiListeners is true are the check-in, note and send buttons wired.
	 */
	private void loadSurvey(boolean aggiungiListeners) {
		if (mPuntoVendita != null) {

			if(hasSurvey()) {
				Survey survey = mSurveyDaInviare.get(mPuntoVendita.getPv_codice());
				if (survey.getNote()!=null && !survey.getNote().equals("")) {
					mContenutoNota.setText(survey.getNote());
					openNota(false);
				} else {

					closeNota(false);
				}
			} else {
				closeNota(false);
			}

			// With no survey this also closes the panel and clears the note text, so a stale note
			// never shows after check-out.
			gestisciBottoneCheckInNota();

			if (!aggiungiListeners) {
				return;
			}

			// The check-in button is a toggle. If a survey is pending it asks for confirmation and
			// then removes it; otherwise it tries to create one without asking.
			mBtnCheckIn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (hasSurvey()) {
						new AlertDialog.Builder(DettaglioPvActivity.this)
				        .setMessage(R.string.conferma_rimuovere_checkin)
				        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            	// The restyling after removal closes and empties the note, because
				            	// hasSurvey is now false.
				            	rimuoviSurvey();
				       		 	updateBtnListaDistributori();
				       		 	gestisciBottoneCheckInNota();
				            }
				        })
				        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {    
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            }
				        }).show();
					} else {
						// aggiungiSurvey may return without storing anything, for example with no
						// internet, no location or no promoter. gestisciBottoneCheckInNota then
						// still finds no survey and leaves the button in its off look.
						aggiungiSurvey();
		       		 	updateBtnListaDistributori();
		       		 	gestisciBottoneCheckInNota();
					}
				}
			});

			// The note button is disabled and dimmed to 0.3 alpha while no survey exists, so
			// toggling only happens after a check-in.
			mBtnCreaNota.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					toggleNota();
				}
			});

			// Sending reuses the survey stored at check-in, so a check-in must have happened for
			// this code first.
			mBtnInviaNota.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					

					// The order is internet, then a connected location client with location
					// permission, then a non-null last location. Any failure shows an error and
					// returns, leaving the stored survey as it was.
					if (!ConnectionDetector.isConnectingToInternet(DettaglioPvActivity.this)) {
						giveError("Connessione Internet assente. Per favore, abilitare la connessione e riprovare");
						return;
					}

					// se non è disponibile la posizione non posso inivare la survey
					if (mLocationClient == null || !mLocationClient.isConnected() || !hasPermissions(DettaglioPvActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						giveError(getString(R.string.errore_no_posizione));
						return;
					}


					// The fused provider returns its last cached fix, which can be null right
					// after connecting or when no fix has been obtained yet; that case is handled
					// just below.
					Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);

					// se non è disponibile la posizione non posso inviare la survey
					if (location == null) {
						giveError(getString(R.string.errore_no_posizione));
						return;
					}

					if (hasSurvey()) {

						Survey survey = mSurveyDaInviare.get(mPuntoVendita.getPv_codice());
						try {
							// finalizzaSurvey receives the typed note, the device coordinates and
							// the point of sale's stored coordinates. Any exception it throws
							// shows the generic error and nothing is sent.
							survey.finalizzaSurvey(mContenutoNota.getText().toString(), location.getLatitude(), location.getLongitude(), 
									mPuntoVendita.getCoordinata_latitudine(), mPuntoVendita.getCoordinata_longitudine());
							// Sending is asynchronous; the stored survey is removed only in the
							// success callback, so a failure keeps it for another attempt.
							inviaSurvey(survey);
						} catch (Exception e) {
							giveError(getString(R.string.generic_error_msg));
						}
						
					} else {
						// non dovrebbe succedere mai
						giveError(getString(R.string.generic_error_msg));
					}
				}
			});

		}
	}

	/**
	 * Everything here runs only when the point of sale exists, so a missing one leaves the layout
	 * as inflated. The method fills the header views, starts the image download, builds the card
	 * and service tables, and then either shows or fetches the prices.
	 */
	private void loadPuntoVendita() {
		if (mPuntoVendita != null) {
			TextView textRagioneSociale = (TextView) findViewById(R.id.textRagioneSociale);
			// The header reads "<code> - <address>", and the code is shown again on its own in
			// textNumPv.
			textRagioneSociale.setText(mPuntoVendita.getPv_codice() + " - " + mPuntoVendita.getIndirizzo());

			TextView textIndirizzo = (TextView) findViewById(R.id.textIndirizzo);
			// Shown as "<località> (<provincia>) <cap>".
			textIndirizzo.setText(mPuntoVendita.getLocalita() + " (" + mPuntoVendita.getProvincia() + ") " + mPuntoVendita.getCap());

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// Only the presence of the key is checked, so the stored value does not matter.
			boolean isFavorito = settings.contains(mPuntoVendita.getPv_codice());

			ImageView imagePreferito = (ImageView) findViewById(R.id.imagePreferito);
			if (isFavorito) {
				imagePreferito.setImageResource(R.drawable.misario_star_small);
			}
			else {
				imagePreferito.setImageResource(R.drawable.misario_star_empty_small);
			}

			ImageView imageTipoPv = (ImageView) findViewById(R.id.imageTipoPv);
			TextView textTitoloPrezzi = (TextView) findViewById(R.id.textTitoloPrezzi);
			// The brand code is compared with string resources. Only the brand matching
			// codice_brand_ip gets the title "Prezzo Consigliato al Gestore", and a code matching
			// none of the four leaves both the logo and the title as the layout sets them.
			if(mPuntoVendita.getBrand_codice().equals(getString(R.string.codice_brand_misario))) {
				imageTipoPv.setImageResource(R.drawable.misario_eu_small);
				textTitoloPrezzi.setText("Prezzo");
			} else  if(mPuntoVendita.getBrand_codice().equals(getString(R.string.codice_brand_ip))) {
				imageTipoPv.setImageResource(R.drawable.misario_ip_small);
				textTitoloPrezzi.setText("Prezzo Consigliato al Gestore");
			} else  if(mPuntoVendita.getBrand_codice().equals(getString(R.string.codice_brand_europamself))) {
				imageTipoPv.setImageResource(R.drawable.misario_euself_small);
				textTitoloPrezzi.setText("Prezzo");
			} else if(mPuntoVendita.getBrand_codice().equals(getString(R.string.codice_brand_blackoils))) {
				imageTipoPv.setImageResource(R.drawable.blackoils_small);
				textTitoloPrezzi.setText("Prezzo");
			}

			TextView textNumPv = (TextView) findViewById(R.id.textNumPv);
			textNumPv.setText(mPuntoVendita.getPv_codice());

			TextView textTel01 = (TextView) findViewById(R.id.textTel01);
			// Each phone line is hidden only when the number is null; an empty string still shows
			// as "tel. ".
			if (mPuntoVendita.getRecapito_telefonico1() != null) {
				textTel01.setText("tel. " + mPuntoVendita.getRecapito_telefonico1());
			} else {
				textTel01.setVisibility(View.GONE);
			}

			TextView textTel02 = (TextView) findViewById(R.id.textTel02);
			if (mPuntoVendita.getRecapito_telefonico2() != null) {
				textTel02.setText("tel. " + mPuntoVendita.getRecapito_telefonico2());
			} else {
				textTel02.setVisibility(View.GONE);
			}

			TextView textTel03 = (TextView) findViewById(R.id.textTel03);
			if (mPuntoVendita.getRecapito_telefonico3() != null) {
				textTel03.setText("tel. " + mPuntoVendita.getRecapito_telefonico3());
			} else {
				textTel03.setVisibility(View.GONE);
			}

			TextView textStato = (TextView) findViewById(R.id.textStato);
			// The status description is inserted into HTML markup and rendered bold by
			// Html.fromHtml.
			textStato.setText(Html.fromHtml("stato del distributore: <b>" + mPuntoVendita.getStato_impianto_descrizione() + "</b>"));

		ImageView img = (ImageView) findViewById(R.id.imagePv);
		asyncTaskDownloadImmagine = new GetImageAsyncTask(img, this);
		asyncTaskDownloadImmagine.execute(mPuntoVendita.getPv_codice());

		// Density converts dp to pixels as (int)(dp * scale + 0.5f), rounding to the nearest
		// pixel. For example, 4 dp at density 1.5 gives 6 + 0.5 = 6.5, truncated to 6, and 8 dp at
		// density 1.75 gives 14.5, truncated to 14.
		float scale = this.getResources().getDisplayMetrics().density;

		TableLayout tableServiziPagamento = (TableLayout) findViewById(R.id.tableServiziPagamento);
		// Each pass of this loop takes up to three cards into one TableRow. For example, 7 cards
		// give rows of 3, 3 and 1, and an empty list adds no rows.
		Iterator<Carta> iteratoreCarte = mPuntoVendita.getCarte().iterator();
		while (iteratoreCarte.hasNext()) {
			Carta carta01 = iteratoreCarte.next();

			TableRow tableRowCarte = new TableRow(this);
			tableRowCarte.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
			tableRowCarte.setGravity(Gravity.LEFT);

			ImageView imageServizioCarta01 = new ImageView(this);
			// getIdentifier returns 0 when no drawable named misario_card_<code> exists, so an
			// unknown card code falls back to the default logo instead of failing.
			int resourceLogoCarta = getResources().getIdentifier("misario_card_" + carta01.getCarta_codice(), "drawable", getPackageName());
			if (resourceLogoCarta != 0) {
				imageServizioCarta01.setImageResource(resourceLogoCarta);
			} else {
				imageServizioCarta01.setImageResource(R.drawable.misario_card_default);
			}

			// immagine con margin
			imageServizioCarta01.setPadding((int) (8*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));

			TableRow.LayoutParams param01=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			imageServizioCarta01.setLayoutParams(param01);

			tableRowCarte.addView(imageServizioCarta01);

			// descrizione carta senza margin
			TextView textDesc01 = new TextView(this);
			textDesc01.setText(carta01.getCarta_descrizione());
			// 10sp, which scales with the user's font setting.
			textDesc01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textDesc01.setTextColor(Color.parseColor("#001C6E"));
			textDesc01.setPadding((int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));
			textDesc01.setTypeface(null, Typeface.BOLD);

			TableRow.LayoutParams param02=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			textDesc01.setLayoutParams(param02);

			tableRowCarte.addView(textDesc01);

			// If the first card was the last, the partial row must be added here before breaking,
			// or it would never reach the table.
			if (!iteratoreCarte.hasNext()) {
				TableLayout.LayoutParams param03=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
				tableServiziPagamento.addView(tableRowCarte, param03);
				break;				
			} 

			// This next() is safe because the hasNext check just above returned true.
			Carta carta02 = iteratoreCarte.next();

			// la seconda carta non ha il margin a sinistra
			ImageView imageServizioCarta02 = new ImageView(this);
			resourceLogoCarta = getResources().getIdentifier("misario_card_" + carta02.getCarta_codice(), "drawable", getPackageName());
			if (resourceLogoCarta != 0) {
				imageServizioCarta02.setImageResource(resourceLogoCarta);
			} else {
				imageServizioCarta02.setImageResource(R.drawable.misario_card_default);
			}

			imageServizioCarta02.setPadding((int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));

			TableRow.LayoutParams param04=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			imageServizioCarta02.setLayoutParams(param04);

			tableRowCarte.addView(imageServizioCarta02);


			// descrizione carta senza margin
			TextView textDesc02 = new TextView(this);
			textDesc02.setText(carta02.getCarta_descrizione());
			textDesc02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textDesc02.setTextColor(Color.parseColor("#001C6E"));
			textDesc02.setPadding((int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));
			textDesc02.setTypeface(null, Typeface.BOLD);

			TableRow.LayoutParams param05=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			textDesc02.setLayoutParams(param05);

			tableRowCarte.addView(textDesc02);

			// With exactly two cards left, the row of two is added here and the loop ends.
			if (!iteratoreCarte.hasNext()) {
				TableLayout.LayoutParams param03=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
				tableServiziPagamento.addView(tableRowCarte, param03);
				break;				
			} 


			Carta carta03 = iteratoreCarte.next();


			// la terza carta non ha il margin a sinistra
			ImageView imageServizioCarta03 = new ImageView(this);
			resourceLogoCarta = getResources().getIdentifier("misario_card_" + carta03.getCarta_codice(), "drawable", getPackageName());
			if (resourceLogoCarta != 0) {
				imageServizioCarta03.setImageResource(resourceLogoCarta);
			} else {
				imageServizioCarta03.setImageResource(R.drawable.misario_card_default);
			}

			imageServizioCarta03.setPadding((int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));

			TableRow.LayoutParams param06=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			imageServizioCarta03.setLayoutParams(param06);

			tableRowCarte.addView(imageServizioCarta03);


			// descrizione carta senza margin
			TextView textDesc03 = new TextView(this);
			textDesc03.setText(carta03.getCarta_descrizione());
			textDesc03.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textDesc03.setTextColor(Color.parseColor("#001C6E"));
			textDesc03.setPadding((int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));
			textDesc03.setTypeface(null, Typeface.BOLD);

			TableRow.LayoutParams param07=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			textDesc03.setLayoutParams(param07);

			tableRowCarte.addView(textDesc03);

			// A full row of three is added here. The loop condition then decides whether another
			// row starts, so exactly 3 or 6 cards end without a partial row.
			TableLayout.LayoutParams param08=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
			tableServiziPagamento.addView(tableRowCarte, param08);
		}

		TableLayout tableServiziDistributore = (TableLayout) findViewById(R.id.tableServiziDistributore);
		// Services use the same three-per-row pattern and the same partial-row breaks as the
		// cards. The padding differs: the first image and first text get 8 dp on the left, the
		// second and third images 12 dp, and their texts 4 dp.
		Iterator<Servizio> iteratoreServizi = mPuntoVendita.getServizi().iterator();
		while (iteratoreServizi.hasNext()) {
			Servizio servizio01 = iteratoreServizi.next();

			TableRow tableRowServizi = new TableRow(this);
			tableRowServizi.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tableRowServizi.setGravity(Gravity.LEFT);

			ImageView imageServizio01 = new ImageView(this);
			// A missing drawable named misario_serv_<code> makes getIdentifier return 0, which
			// selects misario_serv_default.
			int resourceLogo = getResources().getIdentifier("misario_serv_" + servizio01.getServizio_codice(), "drawable", getPackageName());
			if (resourceLogo != 0) {
				imageServizio01.setImageResource(resourceLogo);
			} else {
				imageServizio01.setImageResource(R.drawable.misario_serv_default);
			}

			imageServizio01.setPadding((int) (8*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));

			TableRow.LayoutParams param01=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			imageServizio01.setLayoutParams(param01);

			tableRowServizi.addView(imageServizio01);

			TextView textDesc01 = new TextView(this);
			textDesc01.setText(servizio01.getServizio_descrizione());
			textDesc01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textDesc01.setTextColor(Color.parseColor("#001C6E"));
			textDesc01.setPadding((int) (8*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));
			textDesc01.setTypeface(null, Typeface.BOLD);

			TableRow.LayoutParams param02=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			textDesc01.setLayoutParams(param02);

			tableRowServizi.addView(textDesc01);


			// The row is added before breaking, so one or two leftover services are still shown.
			if (!iteratoreServizi.hasNext()) {
				TableLayout.LayoutParams param03=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
				tableServiziDistributore.addView(tableRowServizi, param03);
				break;				
			} 

			Servizio servizio02 = iteratoreServizi.next();

			ImageView imageServizio02 = new ImageView(this);
			int resourceLogo02 = getResources().getIdentifier("misario_serv_" + servizio02.getServizio_codice(), "drawable", getPackageName());
			if (resourceLogo02 != 0) {
				imageServizio02.setImageResource(resourceLogo02);
			} else {
				imageServizio02.setImageResource(R.drawable.misario_serv_default);
			}

			imageServizio02.setPadding((int) (12*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));

			TableRow.LayoutParams param04=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			imageServizio02.setLayoutParams(param04);

			tableRowServizi.addView(imageServizio02);


			// descrizione servizio senza margin
			TextView textDesc02 = new TextView(this);
			textDesc02.setText(servizio02.getServizio_descrizione());
			textDesc02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textDesc02.setTextColor(Color.parseColor("#001C6E"));
			textDesc02.setPadding((int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));
			textDesc02.setTypeface(null, Typeface.BOLD);

			TableRow.LayoutParams param05=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			textDesc02.setLayoutParams(param05);

			tableRowServizi.addView(textDesc02);


			if (!iteratoreServizi.hasNext()) {
				TableLayout.LayoutParams param03=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
				tableServiziDistributore.addView(tableRowServizi, param03);
				break;				
			} 

			Servizio servizio03 = iteratoreServizi.next();


			ImageView imageServizio03 = new ImageView(this);
			int resourceLogo03 = getResources().getIdentifier("misario_serv_" + servizio03.getServizio_codice(), "drawable", getPackageName());
			if (resourceLogo03 != 0) {
				imageServizio03.setImageResource(resourceLogo03);
			} else {
				imageServizio03.setImageResource(R.drawable.misario_serv_default);
			}

			imageServizio03.setPadding((int) (12*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));

			TableRow.LayoutParams param06=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			imageServizio03.setLayoutParams(param06);

			tableRowServizi.addView(imageServizio03);


			// descrizione servizio senza margin
			TextView textDesc03 = new TextView(this);
			textDesc03.setText(servizio03.getServizio_descrizione());
			textDesc03.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textDesc03.setTextColor(Color.parseColor("#001C6E"));
			textDesc03.setPadding((int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f), (int) (4*scale + 0.5f));
			textDesc03.setTypeface(null, Typeface.BOLD);

			TableRow.LayoutParams param07=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			textDesc03.setLayoutParams(param07);

			tableRowServizi.addView(textDesc03);

			TableLayout.LayoutParams param08=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
            tableServiziDistributore.addView(tableRowServizi, param08);
		}


		// An empty price list starts the download, and processFinish calls mostraPrezzi on
		// SUCCESS. Otherwise the prices already held are drawn straight away.
		if (mPuntoVendita.getPrezzi().size() ==0) {
			asyncTask = new GetPrezziAsyncTask(this, this);
            asyncTask.execute();
		} else {
			mostraPrezzi();
		}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		if (isLoggedPromotore()) {
			setUpLocationClientIfNeeded();

			if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
				mLocationClient.connect();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (isLoggedPromotore()) {

			if (mLocationClient != null) {
				mLocationClient.disconnect();
			}


			// A non-empty note is written into the pending survey and stored again so it survives
			// leaving the screen. An empty box leaves any earlier stored note unchanged.
			if (hasSurvey()) {
				if (mContenutoNota.getText() != null && !mContenutoNota.getText().toString().equals("")) {
					Survey survey = mSurveyDaInviare.get(mPuntoVendita.getPv_codice());
					survey.setNote(mContenutoNota.getText().toString());
					mSurveyDaInviare.put(survey, this);
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoggedPromotore()) {
			setUpLocationClientIfNeeded();

			if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
				mLocationClient.connect();
			}

			if (!ConnectionDetector.isConnectingToInternet(DettaglioPvActivity.this)) {
				giveError(getString(R.string.no_connection_error_msg));
			}

		}
	}

	/**
	 * On success the pending survey is removed and the list button refreshed. loadSurvey(false)
	 * then finds no survey, so it closes and clears the note and switches the check-in button off,
	 * and the point of sale records the current time as its last survey date. On error only a
	 * message is shown and the survey stays pending.
	 */
	private void inviaSurvey(Survey survey) {
		Log.d("misario", "invio survey: " + survey);

		new SendSurveyTask(this, new SendSurveyTask.SurveySentListener() {
			
			@Override
			public void onSuccess() {
				giveMessage(getString(R.string.survey_inviata));
				mSurveyDaInviare.remove(mPuntoVendita.getPv_codice(), DettaglioPvActivity.this);
				updateBtnListaDistributori();
				loadSurvey(false);

				mPuntoVendita.setDataUltimoSurvey(new GregorianCalendar());
			}

			@Override
			public void onError() {
				giveMessage(getString(R.string.survey_non_inviata));
			}
		}).execute(survey);

	}

	/**
	 * Called only after hasSurvey returned true, so mPuntoVendita is not null here.
	 */
	private void rimuoviSurvey() {
		mSurveyDaInviare.remove(mPuntoVendita.getPv_codice(), this);
	}

	/**
	 * Check-in needs internet, a connected location client, location permission and a last known
	 * location. It stores the promoter's username, the point of sale code, the current time and the
	 * coordinates in the pending surveys. If there is no logged promoter, it returns without any
	 * message.
	 */
	private void aggiungiSurvey() {

		if (!ConnectionDetector.isConnectingToInternet(DettaglioPvActivity.this)) {
			giveError("Connessione Internet assente. Per favore, abilitare la connessione e riprovare");
			return;
		}

		// se non è disponibile la posizione non posso fare il checkin 
		if (mLocationClient == null || !mLocationClient.isConnected() || !hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			giveError(getString(R.string.errore_no_posizione));
			return;
		}

		// As in the send listener, this is the cached last fix and may be null.
		Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);

		// se non è disponibile la posizione non posso fare il checkin
		if (location == null) {
			giveError(getString(R.string.errore_no_posizione));
			return;
		}

		Log.d("misario", "location = [ " + location.getLatitude() + ", " + location.getLongitude() + " ]");

		LoggedPromotore promotore = LoggedPromotore.getLoggedPromotore(this);

		if (promotore == null) {
			return;
		}

		// The check-in time is the moment of this call, taken from a new GregorianCalendar.
		Survey survey = new Survey(promotore.getUsername(),
				mPuntoVendita.getPv_codice(), 
				new GregorianCalendar(), 
				location.getLatitude(), 
				location.getLongitude());

		// Storing under this point of sale's code is what makes hasSurvey true for later calls.
		mSurveyDaInviare.put(survey, this);

	}

	/**
	 * False when there is no point of sale. It needs mSurveyDaInviare to be loaded, which happens
	 * only for promoters.
	 */
	private boolean hasSurvey() {
		return mPuntoVendita != null && mSurveyDaInviare.containsKey(mPuntoVendita.getPv_codice());
	}

	/**
	 * Restyles the controls from hasSurvey. The on state uses btn_check_on with white text and
	 * enables the note button. The off state uses btn_check_off with blu_misario text, dims and
	 * disables the note button, collapses the panel with animation and empties the text.
	 */
	private void gestisciBottoneCheckInNota() {
		if (hasSurvey()) {

			mBtnCheckIn.setBackgroundResource(R.drawable.btn_check_on);
			// Padding is set again after setBackgroundResource because a background drawable can
			// bring its own padding that replaces the view's.
			mBtnCheckIn.setPadding((int) getResources().getDimension(R.dimen.textview_padding), 
					(int) getResources().getDimension(R.dimen.textview_padding), 
					(int) getResources().getDimension(R.dimen.textview_padding), 
					(int) getResources().getDimension(R.dimen.textview_padding));
			mBtnCheckIn.setTextColor(getResources().getColor(android.R.color.white));

			mBtnCreaNota.setAlpha(1f);
			mBtnCreaNota.setEnabled(true);

		} else {

			mBtnCheckIn.setBackgroundResource(R.drawable.btn_check_off);
			mBtnCheckIn.setPadding((int) getResources().getDimension(R.dimen.textview_padding), 
					(int) getResources().getDimension(R.dimen.textview_padding), 
					(int) getResources().getDimension(R.dimen.textview_padding), 
					(int) getResources().getDimension(R.dimen.textview_padding));
			mBtnCheckIn.setTextColor(getResources().getColor(R.color.blu_misario));

			mBtnCreaNota.setAlpha(0.3f);
			mBtnCreaNota.setEnabled(false);

			closeNota(true);
			mContenutoNota.setText("");
		}
	}

	/**
	 * Expands the note container to dettaglio_container_nota_height, over 200 ms when animated or
	 * at once with 0 as used during loadSurvey. The left padding uses textview_drawable_padding,
	 * unlike the other three sides.
	 */
	private void openNota(boolean animate) {
		mIsNotaOpen = true;
		mBtnCreaNota.setBackgroundResource(R.drawable.btn_crea_nota_open);
		mBtnCreaNota.setPadding((int) getResources().getDimension(R.dimen.textview_drawable_padding), 
				(int) getResources().getDimension(R.dimen.textview_padding), 
				(int) getResources().getDimension(R.dimen.textview_padding), 
				(int) getResources().getDimension(R.dimen.textview_padding));

		AnimationUtilities.expandView(mDettaglioContainerNota, animate ? 200 : 0, (int) getResources().getDimension(R.dimen.dettaglio_container_nota_height));
	}


	/**
	 * Collapses the note container to height 0 with the same 200 ms or instant timing as openNota.
	 */
	private void closeNota(boolean animate) {
		mIsNotaOpen = false;
		mBtnCreaNota.setBackgroundResource(R.drawable.btn_crea_nota_closed);
		mBtnCreaNota.setPadding((int) getResources().getDimension(R.dimen.textview_drawable_padding), 
				(int) getResources().getDimension(R.dimen.textview_padding), 
				(int) getResources().getDimension(R.dimen.textview_padding), 
				(int) getResources().getDimension(R.dimen.textview_padding));

		AnimationUtilities.collapseView(mDettaglioContainerNota, animate ? 200 : 0, 0);
	}

	private void toggleNota() {
		if (mIsNotaOpen) {
			closeNota(true);
		} else {
			openNota(true);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Updates are requested only after connecting, because the fused API needs a connected
		// client, and only with location permission.
		if (hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST, this);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The warning about a missing position is shown while the location client is suspended,
		// and again in onConnectionFailed.
		if (mWarningNoPosizione != null) {
			mWarningNoPosizione.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (mWarningNoPosizione != null) {
			mWarningNoPosizione.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mWarningNoPosizione != null) {
			mWarningNoPosizione.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * One client per activity instance, registering this activity for both connection callbacks
	 * and failures.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)  
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build(); 
		}
	}

	/**
	 * Re-reads the point of sale from PuntiVenditaFactory instead of using mPuntoVendita, and
	 * appends one row per price to tablePrezzi. Each row holds the product label, the validity
	 * start date and hour, and the price level followed by the euro sign and the bold value.
	 */
	private void mostraPrezzi() {
		PuntoVendita pv = PuntiVenditaFactory.getPuntoVendita(PuntiVenditaFactory.getCurrentPv());

		if (pv != null) {
			TableLayout tablePrezzi = (TableLayout) findViewById(R.id.tablePrezzi);
			Iterator<Prezzo> iteratorePrezzi = pv.getPrezzi().iterator();

			float scale = this.getResources().getDisplayMetrics().density;

			while (iteratorePrezzi.hasNext()) {
				Prezzo prezzo = iteratorePrezzi.next();

				TableRow rowPrezzo = new TableRow(this);
				rowPrezzo.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
				rowPrezzo.setGravity(Gravity.CENTER_HORIZONTAL);

				TextView textProdotto = new TextView(this);
				// When no label is found the raw product code is shown.
				String descProdotto = getDescrizioneProdotto(prezzo.getProdotto_codice(), pv);
				if (descProdotto != null) {
					textProdotto.setText(descProdotto);
				} else {
					textProdotto.setText(prezzo.getProdotto_codice());
				}

				textProdotto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
				textProdotto.setTextColor(Color.parseColor("#001C6E"));
				textProdotto.setPadding((int) (3*scale + 0.5f), (int) (5*scale + 0.5f), (int) (5*scale + 0.5f), 0);
				textProdotto.setTypeface(null, Typeface.BOLD);

				TableRow.LayoutParams param01=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
				textProdotto.setLayoutParams(param01);

				rowPrezzo.addView(textProdotto);

				TextView textData = new TextView(this);
				// The start date goes through getDateFormatter and is followed by the start hour
				// as stored.
				String data = getDateFormatter().format(prezzo.getData_inizio_validita()) + " " + prezzo.getOra_inizio_validita();
				textData.setText(data);

				textData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
				textData.setTextColor(Color.parseColor("#001C6E"));
				textData.setPadding((int) (5*scale + 0.5f), 0, (int) (5*scale + 0.5f), 0);

				TableRow.LayoutParams param02 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
				textData.setLayoutParams(param02);

				rowPrezzo.addView(textData);

				TextView textValore = new TextView(this);
				// "0.000" always gives three decimals, so 1.5 is shown as 1.500. The separator
				// follows the default locale, for example "1,500" in an Italian locale.
				DecimalFormat formatVal = new DecimalFormat("0.000");
				String valore = formatVal.format(prezzo.getPrezzo());

				// &euro; is rendered as the euro sign by Html.fromHtml, and the value appears in
				// bold after the level text.
				textValore.setText(Html.fromHtml(prezzo.getLivello_prezzo() + " &euro; <b>" + valore + "</b>"));
				textValore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
				textValore.setTextColor(Color.parseColor("#001C6E"));
				textValore.setPadding((int) (5*scale + 0.5f), 0, (int) (5*scale + 0.5f), 0);

				TableRow.LayoutParams param03 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
				textValore.setLayoutParams(param03);

				rowPrezzo.addView(textValore);

				TableLayout.LayoutParams param04=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
				tablePrezzi.addView(rowPrezzo, param04);
			}
		}
	}

	/**
	 * Two product codes get fixed labels before any lookup. Any other code returns the description
	 * of the first product in the point of sale with an equal code, trimmed and then stripped of
	 * every "\n", so " Gasolio\nPlus " becomes "GasolioPlus". It returns null when no product
	 * matches.
	 */
	private String getDescrizioneProdotto(String codice, PuntoVendita pv) {

		// per gasolio e benzina mostro nomi più appropriati
		if (codice.equals("190010E")) {
			return "GASOLIO";
		} else if (codice.equals("194010E")) {
			return "BENZINA";
		}

		Iterator<Prodotto> iteratoreProdotti = pv.getProdotti().iterator();
		while (iteratoreProdotti.hasNext()) {
			Prodotto prodotto = iteratoreProdotti.next();
			if (prodotto.getProdotto_codice().equals(codice)) { 
				return prodotto.getProdotto_descrizione().trim().replace("\n", "");
			}
		}

		return null;

	}

	@Override
	public void processFinish(AbstractAsyncTask.ResultCode result) {
		switch (result) {
		case SUCCESS:
            mostraPrezzi();
			break;
		case ERROR:
            giveError(getString(R.string.generic_error_msg));
			break;
		case ERROR_NO_CONNECTION:
            giveError(getString(R.string.no_connection_error_msg));
            break;
		default:
			break;
        }
	}

	/**
	 * Toggles the favourite state of the code from PuntiVenditaFactory.getCurrentPv(), the same
	 * selection mPuntoVendita was loaded from, and swaps the star image to match. The View
	 * argument is not used.
	 */
	public void addFavorito(View view) {
		String codicePv = PuntiVenditaFactory.getCurrentPv();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean isFavorito = settings.contains(codicePv);

		ImageView imagePreferito = (ImageView) findViewById(R.id.imagePreferito);

		if (isFavorito) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(codicePv);
			// commit writes the preference synchronously, before the star image is changed.
			editor.commit();

			imagePreferito.setImageResource(R.drawable.misario_star_empty_small);
		} else {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(codicePv, codicePv);
			editor.commit();  

			imagePreferito.setImageResource(R.drawable.misario_star_small);
		}

	}

}
