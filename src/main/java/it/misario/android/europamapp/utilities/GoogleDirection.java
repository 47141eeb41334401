package it.misario.android.europamapp.utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import it.misario.android.europamapp.R;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Routes from the directions service (R.string.ws_directions), read from its XML answer.
 */
public class GoogleDirection {

	public interface OnDirectionResponseListener {
		void onResponse(String status, Document doc, GoogleDirection gd);
	}

	private Context mContext;
	private OnDirectionResponseListener mListener;

	public GoogleDirection(Context context) {
		mContext = context;
	}

	public void setOnDirectionResponseListener(OnDirectionResponseListener listener) {
		mListener = listener;
	}

	/**
	 * Asks for the route off the UI thread. The listener gets the answer on the UI thread, and is
	 * not called when no answer could be read.
	 */
	public void request(LatLng start, LatLng end, String mode, Context context) {
		final String url = mContext.getString(R.string.ws_directions)
				+ "?origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude
				+ "&sensor=false&units=metric&mode=" + mode;

		new AsyncTask<Void, Void, Document>() {
			@Override
			protected Document doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
					in.close();
					return doc;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Document doc) {
				if (doc != null && mListener != null) {
					mListener.onResponse(getChildText(doc.getDocumentElement(), "status"), doc, GoogleDirection.this);
				}
			}
		}.execute();
	}

	/**
	 * The route's points are the start of its first step and the end of every step.
	 */
	public PolylineOptions getPolyline(Document doc, int width, int color) {
		PolylineOptions polyline = new PolylineOptions().width(width).color(color);
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			if (i == 0) {
				polyline.add(getLatLng(getChild(step, "start_location")));
			}
			polyline.add(getLatLng(getChild(step, "end_location")));
		}
		return polyline;
	}

	/**
	 * The distance text of the first leg, or null when the answer has no route.
	 */
	public String getTotalDistanceText(Document doc) {
		NodeList legs = doc.getElementsByTagName("leg");
		if (legs.getLength() == 0) {
			return null;
		}
		return getChildText(getChild((Element) legs.item(0), "distance"), "text");
	}

	private static LatLng getLatLng(Element location) {
		return new LatLng(Double.parseDouble(getChildText(location, "lat")), Double.parseDouble(getChildText(location, "lng")));
	}

	private static String getChildText(Element parent, String name) {
		return getChild(parent, name).getTextContent();
	}

	/**
	 * The first direct child element with that name: the steps' own distances are not the leg's.
	 */
	private static Element getChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

}
