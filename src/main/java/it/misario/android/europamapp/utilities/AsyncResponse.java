package it.misario.android.europamapp.utilities;

/**
 * Callback per le richieste effettuate tramite AsyncTask.
 */
public interface AsyncResponse {
	/**
	 * Called on the UI thread when the task ends, with its result.
	 */
	void processFinish(AbstractAsyncTask.ResultCode result);
}
