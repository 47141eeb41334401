package it.misario.android.europamapp.webservice;

import android.content.Context;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.Carta;
import it.misario.android.europamapp.model.LoggedPromotore;
import it.misario.android.europamapp.model.Prodotto;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.PuntoVendita;
import it.misario.android.europamapp.model.Servizio;
import it.misario.android.europamapp.utilities.AbstractAsyncTask;
import it.misario.android.europamapp.utilities.AsyncResponse;
import it.misario.android.europamapp.utilities.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recupera la lista di punti vendita dal web service definito in R.string.ws_punti_vendita.
 * Se accede un promotore non vengono memorizzati in memoria i punti vendita non di dominio.
 *
 */
public class GetPuntiVenditaAsyncTask extends AbstractAsyncTask
{
	
	final String TAG = "AsyncTaskParseJson.java";	
	public AsyncResponse delegate = null;
	
	String yourJsonStringUrl = "";
	
	public GetPuntiVenditaAsyncTask(Context c, AsyncResponse delegate) {
		super(c, delegate);
		yourJsonStringUrl = c.getString(R.string.ws_punti_vendita);
	}

	@Override
	protected ResultCode doWork(String... params) {
		
		// resetto le informazioni di punti vendita precedentemente scaricate
		PuntiVenditaFactory.resetPuntiVendita();
		
		LoggedPromotore promotore = LoggedPromotore.getLoggedPromotore(mContext);	
		
		try {
			JsonParser jParser = new JsonParser();
			JSONObject jObject = jParser.getJSONFromUrl(yourJsonStringUrl);
			 
			JSONObject AnagraficaPvResult = jObject.getJSONObject("AnagraficaPvResult");
			JSONArray item_pvs = AnagraficaPvResult.getJSONArray("item_pv");
			
			for (int i = 0; i < item_pvs.length(); i++) {
				JSONObject item_pv = item_pvs.getJSONObject(i);
				
				String agenteCodice = item_pv.getString("agenteCodice");
				String passwordAgenteApp = item_pv.getString("passwordAgenteApp");
				
				if ("{}".equals(agenteCodice)) {
					agenteCodice = null;
				}
				if ("{}".equals(passwordAgenteApp)) {
					passwordAgenteApp = null;
				}
								
				if (promotore != null) {
					if (!promotore.getUsername().equals(agenteCodice)) {
						continue;
					}
					if (passwordAgenteApp != null && !promotore.getPassword().equals(passwordAgenteApp)) {
						continue;
					}					
				}
				
				// aggiungi un nuovo punto vendita alla factory
				PuntoVendita puntoVendita = new PuntoVendita();
					
				// imposta il codice del punto vendita
				puntoVendita.setPv_codice(item_pv.getString("pv_codice"));
					
				// imposta il codice del brand
				puntoVendita.setBrand_codice(item_pv.getString("brand_codice"));
					
				// imposta la descrizione del brand
				puntoVendita.setBrand_descrizione(item_pv.getString("brand_descrizione"));
				
				// imposta il nome del gestore
				puntoVendita.setRagione_sociale_gestore(item_pv.getString("ragione_sociale_gestore"));
					
				// Imposta indirizzo
				puntoVendita.setIndirizzo(item_pv.getString("indirizzo"));
					
				// Imposta cap
				puntoVendita.setCap(item_pv.getString("cap"));
					
				// Imposta localita'
				puntoVendita.setLocalita(item_pv.getString("localita"));
				
				// Imposta la provincia
				puntoVendita.setProvincia(item_pv.getString("provincia"));
				
				// Imposta il nome utente e la password di autenticazione del promotore
				puntoVendita.setUsernamePromotore(item_pv.getString("agenteCodice"));
				puntoVendita.setPasswordPromotore(item_pv.getString("passwordAgenteApp"));
				
				// Recupera data e ora di ultimo checkin 
				String dataUltimoSurvey_ = item_pv.getString("dataUltimoSurvey");
				String oraultimoSurvey_ = item_pv.getString("oraUltimoSurvey");
				
				// verifica che non sia una stringa vuota
				if ("{}".equals(dataUltimoSurvey_)) 
					dataUltimoSurvey_ = null; 
				
				// verifica che non sia una stringa vuota
				if ("{}".equals(oraultimoSurvey_))
					oraultimoSurvey_ = null;
				
				SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
		    	SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss");
		    	    		    	
				GregorianCalendar dataUltimoSurvey = null;
								
				if (dataUltimoSurvey_ != null) {
					dataUltimoSurvey = new GregorianCalendar();
					
					try {
						Date realDate = dateFormatter.parse(dataUltimoSurvey_);
						if (realDate != null) {
							dataUltimoSurvey.setTime(realDate);
						}
					}
					catch (Exception e) {
						
					}
					
					if (oraultimoSurvey_ != null) {
						try {
							Date realTime = timeFormatter.parse(oraultimoSurvey_);
							if (realTime != null) {					
								GregorianCalendar calendar = new GregorianCalendar();
								calendar.setTime(realTime);
								
								// imposto l'ora
								dataUltimoSurvey.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
								dataUltimoSurvey.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
								dataUltimoSurvey.set(Calendar.SECOND, calendar.get(Calendar.SECOND));						
							}
						}
						catch (Exception e) {
							
						}												
					}
				}
				
				// Imposta data e ora dell'ultimo checkin (puo' essere un valore nullo come indicazione di checkin mai effettuato)
				puntoVendita.setDataUltimoSurvey(dataUltimoSurvey);
							
				// Imposta recapito telefonico1
				if (!item_pv.isNull("recapito_telefonico1") && !item_pv.getString("recapito_telefonico1").equals("{}"))
					puntoVendita.setRecapito_telefonico1(item_pv.getString("recapito_telefonico1"));
					
				// Imposta recapito telefonico2
				if (!item_pv.isNull("recapito_telefonico2") && !item_pv.getString("recapito_telefonico2").equals("{}"))
					puntoVendita.setRecapito_telefonico2(item_pv.getString("recapito_telefonico2"));
					
				// Imposta recapito telefonico3
				if (!item_pv.isNull("recapito_telefonico3") && !item_pv.getString("recapito_telefonico3").equals("{}"))
					puntoVendita.setRecapito_telefonico3(item_pv.getString("recapito_telefonico3"));
					
				// Imposta email
				if (!item_pv.isNull("email") && !item_pv.getString("email").equals("{}"))
					puntoVendita.setEmail(item_pv.getString("email"));
				
				// Recupera il codice dello stato dell'impianto
				puntoVendita.setStato_impianto_codice(item_pv.getString("stato_impianto_codice"));

				// Recupera la descrizione dello stato dell'impianto
				puntoVendita.setStato_impianto_descrizione(item_pv.getString("stato_impianto_descrizione"));
				
				// Recupera il flag dell'impianto marino
				puntoVendita.setFlag_impianto_marino(item_pv.getString("flag_impianto_marino"));
				
				// longitudine e latitudine vengono convertite in double (virgola sostituita dal punto),
				// 0 se non presenti
				double longitudine = 0;
				double latitudine = 0;
				
				if (!item_pv.isNull("coordinata_longitudine") && !item_pv.getString("coordinata_longitudine").equals("{}"))
					longitudine = Double.parseDouble(item_pv.optString("coordinata_longitudine").replaceAll(",", "."));
				
				if (!item_pv.isNull("coordinata_latitudine") && !item_pv.getString("coordinata_latitudine").equals("{}"))
					latitudine = Double.parseDouble(item_pv.optString("coordinata_latitudine").replaceAll(",", "."));
				
				// imposta longitudine e latitudine sul punto vendita
				puntoVendita.setCoordinata_longitudine(longitudine);
				puntoVendita.setCoordinata_latitudine(latitudine);
				
				// ===========
				// | PRODOTTI |
				// ===========
				
				if (item_pv.has("prodotti")) {			
					JSONObject prodotti = item_pv.getJSONObject("prodotti");
							
					if (prodotti.get("item_prodotti") instanceof JSONObject) {
						JSONObject prodotto_ = prodotti.getJSONObject("item_prodotti");
						Prodotto prodotto = new Prodotto();
						prodotto.setProdotto_codice(prodotto_.getString("prodotto_codice"));
						prodotto.setProdotto_descrizione(prodotto_.getString("prodotto_descrizione"));
							
						// aggiungi il prodotto al punto vendita
						puntoVendita.getProdotti().add(prodotto);
					}
					else if (prodotti.get("item_prodotti") instanceof JSONArray) {
						JSONArray listProdotti = prodotti.getJSONArray("item_prodotti");
						for (int j = 0; j < listProdotti.length(); j++){
							JSONObject prodotto_ = listProdotti.getJSONObject(j);
							Prodotto prodotto = new Prodotto();
							prodotto.setProdotto_codice(prodotto_.getString("prodotto_codice"));
							prodotto.setProdotto_descrizione(prodotto_.getString("prodotto_descrizione"));
							
							// aggiungi il prodotto al punto vendita
							puntoVendita.getProdotti().add(prodotto);
						}				
					}
				}
					
				// =======
				// | CARTE |
				// =======
				
				if (item_pv.has("carte")) {					
					JSONObject carte = item_pv.getJSONObject("carte");
					// a single card comes as an object, as for products and services
					JSONArray listCarte = carte.optJSONArray("item_carte");
					if (listCarte == null) listCarte = new JSONArray().put(carte.getJSONObject("item_carte"));
						
					for (int j = 0; j < listCarte.length(); j++){
						JSONObject carta_ = listCarte.getJSONObject(j);
						Carta carta = new Carta();
						carta.setCarta_codice(carta_.getString("carta_codice"));
						carta.setCarta_descrizione(carta_.getString("carta_descrizione"));
						
						// aggiungi la carta al punto vendita
						puntoVendita.getCarte().add(carta); 
					}	
				}
				
				// =============
				// | SERVIZI |
				// =============
				
				if (item_pv.has("servizi")) {					
					JSONObject servizi = item_pv.getJSONObject("servizi");
					
					if (servizi.get("item_servizi") instanceof JSONObject) {
						JSONObject servizio_ = servizi.getJSONObject("item_servizi");
						Servizio servizio = new Servizio();
						servizio.setServizio_codice(servizio_.getString("servizio_codice"));
						servizio.setServizio_descrizione(servizio_.getString("servizio_descrizione"));
							
						// aggiungi il servizio al punto vendita
						puntoVendita.getServizi().add(servizio);
					}
					else if (servizi.get("item_servizi") instanceof JSONArray) {
						JSONArray listServizi = servizi.getJSONArray("item_servizi");
						for (int j = 0; j < listServizi.length(); j++){
							JSONObject servizio_ = listServizi.getJSONObject(j);
							Servizio servizio = new Servizio();
							servizio.setServizio_codice(servizio_.getString("servizio_codice"));
							servizio.setServizio_descrizione(servizio_.getString("servizio_descrizione"));
							
							// aggiungi il servizio al punto vendita
							puntoVendita.getServizi().add(servizio);
						}				
					}
				}
								
				// aggiungi il punto vendita alla factory
				PuntiVenditaFactory.addPuntoVendita(puntoVendita);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return ResultCode.ERROR;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return ResultCode.ERROR;
		}
		
		return ResultCode.SUCCESS;
	}
}
