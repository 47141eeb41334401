package it.misario.android.europamapp.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.Survey;
import it.misario.android.europamapp.utilities.SoapHelper;

import java.util.EventListener;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SendSurveyTask extends AsyncTask<Survey, Void, Boolean>
{
	private static final String RES_CODE_KO = "KO";
	private static final String RES_CODE_OK = "OK";
    
	private static final String NAMESPACE = "http://tempuri.org/";
    private static final String NAMESPACE_SURVEY = "http://IOneSolutions/Misario/Schema_DestinazioniDatiApp.xsd";
    
    private static final String SOAP_ACTION = "http://tempuri.org/InserimentoSurvey";
    
    private static final String METHOD_NAME = "InserimentoSurvey";
	
	public interface SurveySentListener extends EventListener {
		public void onSuccess();
		public void onError();
	}

	ProgressDialog mProgress;
	SurveySentListener mListener;
	Context mContext;
	
	public SendSurveyTask (Context c, SurveySentListener l) {
		mContext = c;
		mListener = l;
	}

	@Override
	protected void onPreExecute() {
		mProgress = ProgressDialog.show(mContext, mContext.getString(R.string.attendere), 
				mContext.getString(R.string.invio_note_checkout_in_corso),  true);
	}
	
	@Override
	protected Boolean doInBackground(Survey... surveys) {
		
		Boolean result = false;
		
		if (surveys.length == 0) {
			return result;
		}
		
		// Create soap request object and pass all the required params like namespace and method_name to it
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);	
		Survey s = surveys[0];
    	SoapObject SurveyIn = new SoapObject(NAMESPACE_SURVEY, "SurveyIn");
    	
		SoapObject item_survey = new SoapObject(NAMESPACE_SURVEY, "item_survey");
		
		// Set all the required properties for passing in request object in the method for populating the database
		for (int i = 0; i < s.getPropertyCount(); i++) {
			PropertyInfo pInfo = new PropertyInfo();
			s.getPropertyInfo(i, null, pInfo);
			pInfo.setValue(s.getProperty(i));
			item_survey.addProperty(pInfo); // aggiungi proprieta' recuperata alla lista di proprieta' del survey.				
		}
		
		SurveyIn.addProperty("item_survey", item_survey);

		// aggiungi survey a request 
		request.addSoapObject(SurveyIn);

		// Create envelope
		SoapSerializationEnvelope envelope = SoapHelper.getSoapSerializationEnvelope(request);
		HttpTransportSE httpTransport = SoapHelper.getHttpTransportSE(mContext.getString(R.string.ws_survey));
        
        try 
        {
        	httpTransport.call(SOAP_ACTION, envelope);
        	
        	// interpret returned object as a soap object
        	SoapObject resultObject = (SoapObject)envelope.getResponse();
        	
        	String errorCode = resultObject.getPrimitivePropertyAsString("Error_Code");
        	if (errorCode != null && errorCode.equals(RES_CODE_OK)) { // lo store procedure ritorna "OK" solo in caso di operazione ok
        		// operazione andata a buon fine
        		result = true;
        	}
        	else {
        		String error = String.format("result: %s [%s]", resultObject.getPrimitivePropertyAsString("Error_Code"), resultObject.getPrimitivePropertyAsString("Error_Description"));
        		Log.d("misario", error);
        		// operazione non andata a buon fine
        		result = false;
        	}
        	
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (mProgress != null) {
			mProgress.dismiss();
		}
		if (mListener != null) {
			if (result != null && result == true) {
				mListener.onSuccess();
			}
			else
				mListener.onError();
		}
	}
}
