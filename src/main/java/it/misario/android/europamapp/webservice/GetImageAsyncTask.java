/*
 * Downloads a picture in the background and puts it on the ImageView given to the constructor. The
 * path passed to execute is appended to the base address read from R.string.ws_immagini. With no
 * internet connection, onPreExecute cancels the task, so AsyncTask skips onPostExecute and the
 * view keeps its current image.
 */
package it.misario.android.europamapp.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.utilities.ConnectionDetector;

import java.io.InputStream;
import java.net.URL;

// AsyncTask <Params, Progress, Result>
public class GetImageAsyncTask extends AsyncTask<String, String, Bitmap> {
	
	final String TAG = "AsyncTaskDowloadImage.java";
    public ImageView pvImage; 
    String urlWebService = "";
    
    private Context mContext;
    
    public GetImageAsyncTask(ImageView img, Context c)
    {
        this.pvImage = img;
        this.mContext = c;
        this.urlWebService = c.getString(R.string.ws_immagini);
    }
    
	@Override
    protected void onPreExecute() {
		// se la connessione internet non e' disponibile blocco subito l'operazione
		if (!ConnectionDetector.isConnectingToInternet(mContext)) {
			cancel(true);
		}
    }

    @Override
    protected Bitmap doInBackground(String... args) {
   
        Bitmap bitmap = null;
                   
        // A null or empty path makes no request and returns null, which onPostExecute then sets,
        // clearing the image.
        if (args[0] != null && !args[0].equals ("")) {
	        try 
	        {
	        	String pictureUrl = args[0];
	        	// The path is appended as given, with no separator added, so base plus "a.jpg" is
	        	// requested directly.
	        	pictureUrl = urlWebService + pictureUrl;
	            InputStream stream = new URL(pictureUrl).openStream();
	            bitmap = BitmapFactory.decodeStream(stream);
	            stream.close();
	        } 
	        catch (Exception e) 
	        {
	            // Any failure while opening or decoding leaves bitmap null, so the view ends up
	            // cleared.
	            e.printStackTrace();
	        }
        }
        
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap image) 
    {
        // bitmap factory mi restituisce null se l'url e' errata o se c'e' qualche errore nel recupero dell'immagine
        pvImage.setImageBitmap(image);
    }
}
