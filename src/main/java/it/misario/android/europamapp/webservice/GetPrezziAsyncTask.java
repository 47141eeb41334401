package it.misario.android.europamapp.webservice;

import android.content.Context;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.Prezzo;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.PuntoVendita;
import it.misario.android.europamapp.utilities.AbstractAsyncTask;
import it.misario.android.europamapp.utilities.AsyncResponse;
import it.misario.android.europamapp.utilities.JsonParserArray;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPrezziAsyncTask extends AbstractAsyncTask {
	
	final String TAG = "AsyncTaskParseJsonPrezzi.java";	
	public String puntoVenditaCodice = null;
	String yourJsonStringUrl = "";
	
	public GetPrezziAsyncTask(Context c, AsyncResponse delegate) {
		super(c, delegate);
		yourJsonStringUrl = c.getString(R.string.ws_prezzi);
	}
		 
	@Override
	protected ResultCode doWork(String... params) {
		// recupera il codice del punto vendita per il quale dovro' recuperare le info sui prezzi 
		puntoVenditaCodice = PuntiVenditaFactory.getCurrentPv();
		
		if (puntoVenditaCodice == null || puntoVenditaCodice.equals ("")) {
			// se il punto vendita non e' impostato, non posso eseguire questo task missing argument
			return null;
		}
		
		try 
		{
			// recupera l'oggetto punto vendita per il quale ricavare i prezzi aggiornati
			PuntoVendita puntoVendita = PuntiVenditaFactory.getPuntoVendita(puntoVenditaCodice);
			
			// incapsula nella richiesta verso il web service il codice del punto vendita
			String jsonUrl = yourJsonStringUrl + puntoVenditaCodice;
			
			JsonParserArray jParser = new JsonParserArray();
			
			JSONArray prezziJSON = jParser.getJSONFromUrl(jsonUrl);
	
			for (int i = 0; i < prezziJSON.length(); i++) 
			{
				JSONObject prezzoJSON = prezziJSON.getJSONObject(i);
											 
				// aggiungi un nuovo prezzo al punto vendita
				Prezzo prezzo = new Prezzo();
						 
				// Imposta il codice del prodotto
				prezzo.setProdotto_codice(prezzoJSON.getString("prodotto_codice"));
						 
				// Imposta il livello di prezzo
				prezzo.setLivello_prezzo(prezzoJSON.getString("livello_prezzo"));
						 
				// Imposta il prezzo
				double prezzoDouble = Double.parseDouble(prezzoJSON.getString("prezzo"));
				prezzo.setPrezzo(prezzoDouble);
				
				// Imposta la data di inizio validita'
				DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
				Date data_inizio_validita = df.parse(prezzoJSON.getString("data_inizio_validita"));
				prezzo.setData_inizio_validita(data_inizio_validita);
				
				DateFormat tf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				String _ora_inizio_validita = prezzoJSON.getString("ora_inizio_validita");
				long ora_inizio_validita = tf.parse(_ora_inizio_validita).getTime();
				Time time = new java.sql.Time(ora_inizio_validita);
				prezzo.setOra_inizio_validita(time);
				
				// IMPORTANTE: i prezzi devono essere aggiornati non solo per il punto vendita selezionato ma anche sul puntoVenditaFactory 
				puntoVendita.getPrezzi().add(prezzo);
			}
			 
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return ResultCode.ERROR;
		}
		catch (ParseException pE)
		{
			pE.printStackTrace();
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
