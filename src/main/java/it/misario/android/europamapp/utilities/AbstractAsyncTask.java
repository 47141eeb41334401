/*
 * Base for background jobs that report a ResultCode. When there is no connection, doInBackground
 * returns ERROR_NO_CONNECTION without calling doWork. Otherwise it returns the subclass's doWork
 * result, which onPostExecute logs on the UI thread and passes to the delegate.
 */
package it.misario.android.europamapp.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public abstract class AbstractAsyncTask extends AsyncTask<String, String, AbstractAsyncTask.ResultCode> {

	protected Context mContext = null;

	protected AsyncResponse mDelegate = null;

	public AbstractAsyncTask(Context context, AsyncResponse delegate) {
		mContext = context;
		mDelegate = delegate;
	}

	@Override
	protected ResultCode doInBackground(String... params) {
        // Verifico subito che la connessione sia disponibile
        boolean wifiEnabled = ConnectionDetector.isConnectingToInternet(mContext);
        if (!wifiEnabled)
            return ResultCode.ERROR_NO_CONNECTION;

        return doWork(params);
	}

    /**
     * Runs on the background thread; params are the arguments given to execute().
     */
    protected abstract ResultCode doWork(String... params);

	@Override
	protected void onPostExecute(ResultCode result) {
		Log.e("ep", "Parsing Terminated: " + result);
		mDelegate.processFinish(result);
	}

    public enum ResultCode {
        SUCCESS,
        ERROR_NO_CONNECTION,
        ERROR
    }

}
