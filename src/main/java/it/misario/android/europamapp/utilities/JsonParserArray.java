package it.misario.android.europamapp.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonParserArray {

	static InputStream is = null;
	static JSONArray jArray = null;
	static String json = "";
	final String TAG = "JsonParserArray.java";

	public JsonParserArray() {

	}

	/**
	 * GET request on url, with the body parsed as a JSON array. Errors are only printed or
	 * swallowed and give null; results are held in static fields shared by all instances.
	 */
	public JSONArray getJSONFromUrl(String url) {
		// nothing of an earlier call may stand in for this one's
		is = null;
		json = "";
		jArray = null;

		// Making HTTP request
		try {
			URL updateURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
			is = conn.getInputStream(); // Get InputStream for connection
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}

		// Read InputStream into a String
		try {
			// The body is decoded as ISO-8859-1 with an 8-char buffer. Each line gets "\n"
			// appended, which JSON parsing ignores.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);


			StringBuilder sb = new StringBuilder();
			String line = null;


			while((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			is.close();

			json = sb.toString();

		}catch(Exception e) {
		}

		// Parse JSON from String
		try {
			jArray = new JSONArray(json);
		}catch(JSONException e) {
		}
		return jArray;

	}

}
