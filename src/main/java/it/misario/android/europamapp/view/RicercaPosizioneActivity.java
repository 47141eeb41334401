package it.misario.android.europamapp.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.LoggedPromotore;
import it.misario.android.europamapp.model.PuntiVenditaFactory;
import it.misario.android.europamapp.model.PuntoVendita;
import it.misario.android.europamapp.utilities.AbstractAsyncTask;
import it.misario.android.europamapp.utilities.AsyncResponse;
import it.misario.android.europamapp.utilities.ConnectionDetector;
import it.misario.android.europamapp.utilities.GoogleDirection;
import it.misario.android.europamapp.webservice.GetPuntiVenditaAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Shows the points of sale as markers on a Google Map, finds the nearest one to the current
 * location and computes driving routes.
 */
public class RicercaPosizioneActivity extends BaseLoggableActivity implements AsyncResponse,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener {

	
	public static final String PREFS_NAME = "Favoriti";
	
	GoogleDirection gd;
	Document mDoc;
	/**
	 * Static, so the flag outlives this activity and is shared by all instances.
	 */
	public static boolean startEndMarkers = true;
	
	final String TAG = "RicercaPosizioneActivity.java";

    /**
     * Note that this may be null if the Google Play services APK is not available.
     */
    private GoogleMap mMap;
	private java.util.List<Marker> mMarkers;

    // These settings are the same as the settings for the map. They will in fact give you updates at
    // the maximal rates currently possible.
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(20000) 	 	// duration in milliseconds
            .setFastestInterval(16) 	// duration in milliseconds, Max 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private GoogleApiClient mLocationClient;
	LatLng start = null;
	LatLng end = null;
	float zoom = 14;
	/**
	 * Used for the route bounds in the direction response. 0 is the fallback.
	 */
	int padding = 80; // offset from edges of the map in pixels
	
	GetPuntiVenditaAsyncTask asyncTask = null;
	

	@Override
	protected void manageBackButton() {
		// A logged-in promoter gets a logout button instead of the base back-button handling.
		if (LoggedPromotore.getLoggedPromotore(this) == null) {
			super.manageBackButton();
		} else {
			ImageView btnLogout = (ImageView) findViewById(R.id.btnLogout);
			btnLogout.setVisibility(View.VISIBLE);
			btnLogout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LoggedPromotore.logoutPromotore(RicercaPosizioneActivity.this);
					// finish() also clears the current point of sale before the main screen opens.
					finish();
					openMainActivity(null);
				}
				
			});
		
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
    	mMarkers = new ArrayList<Marker>();
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	gd = new GoogleDirection(this);
    	gd.setOnDirectionResponseListener(new GoogleDirection.OnDirectionResponseListener() {
			@Override
			public void onResponse(String status, Document doc, GoogleDirection gd) {
				mDoc = doc;
				// clear() removes every marker, including any earlier route. refresh() must come
				// right after it to redraw the points of sale and rebuild mMarkers. Otherwise
				// mMarkers would keep markers that are no longer on the map.
				mMap.clear();
				refresh();
				mMap.addPolyline(gd.getPolyline(doc, 3, Color.parseColor("#6699FF")));

				// startEndMarkers is static, so every instance shares it. calcolaRotta sets it to
				// false for a route from the current position. That suppresses the start/end icons
				// for one response, and the else branch turns them back on for the next one.
				if (startEndMarkers) {
					mMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.directions_start)));
					mMap.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end)));				
				} else {
					startEndMarkers = true;
				}
				
				// aggiorna la distanza calcolata
				TextView textDistanza = (TextView) findViewById(R.id.textDistanza);
				textDistanza.setText(gd.getTotalDistanceText(doc));
				
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(start);
				builder.include(end);
				// newLatLngBounds can reject the update, for example before the map has been laid
				// out. The same bounds are then retried without padding.
				try {
					mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));					  	
				} catch (Exception e) {
					mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));					  	
				}
				
			}
		});
    	
    	ArrayList<PuntoVendita> puntiVendita = PuntiVenditaFactory.getAllPuntiVendita();
    	// Download the points of sale only when the factory holds none. The task reports back
    	// through processFinish(), which calls refresh() on success.
    	if (puntiVendita == null || puntiVendita.size() == 0) {
    		asyncTask = new GetPuntiVenditaAsyncTask(RicercaPosizioneActivity.this, this);
    	    asyncTask.execute();
    	} else {
    		refresh();
    	}
    }
	
	/**
	 * Returns the first geocoder match. Returns null when nothing matches or the geocoder throws
	 * IOException.
	 */
	private Address getAddressfromString(String indirizzo) {
		Address res = null;
		
        Geocoder coder = new Geocoder(this.getBaseContext(), Locale.getDefault());
        List<Address> addresses = null;
        
        try {
            addresses = coder.getFromLocationName(indirizzo, 1);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if(addresses != null && !addresses.isEmpty()){
            res = addresses.get(0);
        } 
        
        return res;
	}
	
	/**
	 * Dati come riferimento il punto di partenza che sta in textViewCurrentAddress e la destinazione che sta in textViewCurrentPV, 
	 * oppure dati gli indirizzi di partenza e destinazione in editArrivo e editPartenza, calcola la rotta e
     * mostra in textDistanza il testo informativo della distanza tra punto di partenza e destinazione
	 * 
	 * @param view
	 */
    public void calcolaRotta(View view) {
    	TextView textViewCurrentAddress = (TextView) findViewById(R.id.textViewCurrentAddress);
    	TextView textViewCurrentPv = (TextView) findViewById(R.id.textViewCurrentPv);
    	EditText editPartenza = (EditText) findViewById(R.id.editPartenza);
    	EditText editArrivo = (EditText) findViewById(R.id.editArrivo);
    	
		// Hide the soft keyboard
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(editPartenza.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(editArrivo.getWindowToken(), 0);

    	String start = textViewCurrentAddress.getText().toString();
    	String end = textViewCurrentPv.getText().toString();
    	String indirizzoPartenza = editPartenza.getText().toString();
    	String indirizzoArrivo = editArrivo.getText().toString();
    	
    	// The route runs from the current position to the selected point only when both labels are
    	// filled and both edit fields are empty. Any typed text switches to address mode, which
    	// needs both fields.
    	if (    start != null && start.length() != 0 
    		 && end != null && end.length() != 0
    		 && (indirizzoPartenza == null || indirizzoPartenza.length() == 0) 
    		 && (indirizzoArrivo == null || indirizzoArrivo.length() == 0)) {
        	// partenza e arrivo presi dalla posizione corrente e dalla pompa corrente
    		
    		Location mLocation = getCurrentLocation();
    		// Prefer the live fix. Without one, the address text in textViewCurrentAddress is
    		// geocoded instead.
    		if (mLocation != null) {
    			// computa il punto di partenza
    			this.start = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
    		} else {
        		// computa il punto di partenza
    			Address partenza = getAddressfromString(start);
    			// as in address mode, no route and no message when the text can't be geocoded
    			if (partenza == null) return;
        		this.start = new LatLng(partenza.getLatitude(), partenza.getLongitude());
    		}
    		// computa il punto di arrivo
    		PuntoVendita pv = PuntiVenditaFactory.getPuntoVendita(PuntiVenditaFactory.getCurrentPv());
    	    // The destination is whatever point of sale the factory holds as current, set by a
    	    // marker click or by distributorePiuVicino.
    	    this.end = new LatLng(pv.getCoordinata_latitudine(), pv.getCoordinata_longitudine());
    	    
    	    startEndMarkers = false;
    	    
    	    gd.request(this.start, this.end, "driving", this);
    	    
    	} else if ( indirizzoPartenza == null || indirizzoPartenza.length() == 0) {
			Toast.makeText(getApplicationContext(), "Nessun indirizzo di partenza specificato", Toast.LENGTH_SHORT).show();
    		
    	} else if (indirizzoArrivo == null || indirizzoArrivo.length() == 0) {
			Toast.makeText(getApplicationContext(), "Nessun indirizzo di arrivo specificato", Toast.LENGTH_SHORT).show();
			
    	} else {
    		// partenza e arrivo presi dagli indirizzi di partenza ed arrivo
    		// computa il punto di partenza
    		Address partenza = getAddressfromString(indirizzoPartenza);
    		// computa il punto di arrivo
    		Address arrivo = getAddressfromString(indirizzoArrivo);
    		
    		// If either address cannot be geocoded, no route is requested and no message is shown.
    		if (partenza != null && arrivo != null) {
        		this.start = new LatLng(partenza.getLatitude(), partenza.getLongitude());
        		this.end = new LatLng(arrivo.getLatitude(), arrivo.getLongitude());
        	    gd.request(this.start, this.end, "driving", this);    			
    		}
    	}
    	
    }
    
	/* *
	 * Called when the Activity becomes visible.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
	    setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		
		// onStart and onResume both get here. Checking connecting as well as connected avoids a
		// second connect() while one is pending.
		if (!mLocationClient.isConnected() && !mLocationClient.isConnecting())
			mLocationClient.connect();	
	    	
	}
	
	/* *
	 * Called when the Activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		// Disconnecting the client invalidates it.
		mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
		// Clear the current point of sale so the next visit does not reselect a stale marker.
		PuntiVenditaFactory.setCurrentPv("");
	}
	
	@Override
	public void processFinish(AbstractAsyncTask.ResultCode result) {
		switch(result) {
		case ERROR:
			this.giveError(getString(R.string.generic_error_msg));
			break;
			
		case SUCCESS:
			refresh();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adds a marker on the map for every point of sale to be shown
	 */
	private void refresh() {
		setUpMapIfNeeded();
		// display all the markers
		ArrayList<PuntoVendita> puntivendita = PuntiVenditaFactory.getAllPuntiVendita();
		// Cleared before drawing, so the list holds exactly the markers drawn in this pass.
		mMarkers.clear();
		for (PuntoVendita pv : puntivendita) {
			// A logged-in promoter sees every point of sale. Anyone else sees only those that pass
			// the mode rule and are open or opening. The nonzero-coordinate test applies in both
			// cases, because && binds tighter than || inside the first group.
			if ((LoggedPromotore.isLoggedPromotore(this) || 
					!((PuntiVenditaFactory.getModalita().equals("T") && pv.getFlag_impianto_marino().equals("10") == false) 
							|| (PuntiVenditaFactory.getModalita().equals("M") && pv.getFlag_impianto_marino().equals("10") == true)) 
							&& (pv.getStato_impianto_codice()!=null && (pv.getStato_impianto_codice().equals(getString(R.string.stato_impianto_codice__aperto)) || pv.getStato_impianto_codice().equals(getString(R.string.stato_impianto_codice__in_apertura))))) && pv.getCoordinata_longitudine() != 0 && pv.getCoordinata_latitudine() != 0) {
				// add marker on map
				String snippet = pv.getIndirizzo() + ",\n" + pv.getLocalita() + " (" + pv.getProvincia() + ") " + pv.getCap();
				if (pv.getBrand_codice().equals(this.getString(R.string.codice_brand_misario))) {
					// Misario marker
					Marker mOrigin = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(pv.getCoordinata_latitudine(), pv.getCoordinata_longitudine()))
						.title(pv.getPv_codice()).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_eu)));
					mMarkers.add(mOrigin);
				} else if (pv.getBrand_codice().equals(this.getString(R.string.codice_brand_ip))) {
					// IP marker
					Marker mOrigin = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(pv.getCoordinata_latitudine(), pv.getCoordinata_longitudine()))
						.title(pv.getPv_codice()).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ip)));
					mMarkers.add(mOrigin);
				} else if (pv.getBrand_codice().equals(this.getString(R.string.codice_brand_europamself))) {
					// EUSelf marker
					Marker mOrigin = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(pv.getCoordinata_latitudine(), pv.getCoordinata_longitudine()))
						.title(pv.getPv_codice()).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_euself)));
					mMarkers.add(mOrigin);
				} else if (pv.getBrand_codice().equals(this.getString(R.string.codice_brand_blackoils))) {
					// BlackOil marker
					Marker mOrigin = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(pv.getCoordinata_latitudine(), pv.getCoordinata_longitudine()))
						.title(pv.getPv_codice()).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blackoils)));
					mMarkers.add(mOrigin);
				} else {
					Marker mOrigin = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(pv.getCoordinata_latitudine(), pv.getCoordinata_longitudine()))
					.title(pv.getPv_codice()).snippet(snippet));
					mMarkers.add(mOrigin);
				}
			}
			
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    setUpMapIfNeeded();
	    setUpLocationClientIfNeeded();
	    
		if (!mLocationClient.isConnected() && !mLocationClient.isConnecting())
			mLocationClient.connect();
			
		
		if (!ConnectionDetector.isConnectingToInternet(this)) {
			this.giveError(getString(R.string.no_connection_error_msg));
		}
		
		// After returning to this screen, reselect the current point's marker. This works only if
		// refresh() has already filled mMarkers. While the download is still running, the list is
		// empty and nothing is selected.
		String currentPvCode = PuntiVenditaFactory.getCurrentPv();
		if (currentPvCode != null) {
			// simula il click sul marker
			for (Marker marker : mMarkers) {
				if (currentPvCode.equals(marker.getTitle())) {
					marker.showInfoWindow();
	                onMarkerClick(marker);
				}
			}
			
		}
		
	}
	

	@Override
	public void onPause() {
	    super.onPause();
	    // Paired with the reconnect in onResume. onStop disconnects again.
	    if (mLocationClient != null)
	    	mLocationClient.disconnect();
	}

    /**
     * Does nothing without an internet connection or a last known location. Otherwise it zooms to
     * zoom-3 (14-3 = 11), a wider view than a selected point gets. It also fills the
     * current-address label by reverse geocoding.
     */
    private void centerMapLocation() {
		setUpMapIfNeeded();

		if (!ConnectionDetector.isConnectingToInternet(this)) {
			return;
		}
		
		Location mLocation = null;
		if (mLocationClient != null && mLocationClient.isConnected() && hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			mLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
		}
		if (mLocation != null) {
			// center map to current location
			LatLng ll = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom-3));
			Geocoder geocoder = new Geocoder(this.getBaseContext(), Locale.getDefault());
			try {
				List<Address> listAddress = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
				String indirizzo = "";
				if(listAddress.size() > 0){
					// getMaxAddressLineIndex() is inclusive and returns -1 when there are no
					// lines. The loop then adds nothing, and the label is set to an empty text.
					for (int i = 0; i <= listAddress.get(0).getMaxAddressLineIndex(); i++)
					indirizzo += listAddress.get(0).getAddressLine(i) + " ";
				}
				TextView textViewCurrentAddress = (TextView) findViewById(R.id.textViewCurrentAddress);
				textViewCurrentAddress.setText(indirizzo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

    
    /**
     * Same lookup as centerMapLocation, but the camera is not moved. The address label is updated
     * as a side effect. Returns null when the client is not connected, location permission is
     * missing or there is no last location.
     */
    private Location getCurrentLocation() {
	    setUpMapIfNeeded();

		
		Location mLocation = null;
		if (mLocationClient != null && mLocationClient.isConnected() && hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			mLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
		}
		if (mLocation != null) {
			Geocoder geocoder = new Geocoder(this.getBaseContext(), Locale.getDefault());
			try {
				List<Address> listAddress = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
				String indirizzo = "";
				if(listAddress.size() > 0){
					for (int i = 0; i <= listAddress.get(0).getMaxAddressLineIndex(); i++)
					indirizzo += listAddress.get(0).getAddressLine(i) + " ";
				}
				TextView textViewCurrentAddress = (TextView) findViewById(R.id.textViewCurrentAddress);
				textViewCurrentAddress.setText(indirizzo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return mLocation;
    }
    
    
    @Override
    protected int getLayoutResource() {
    	return R.layout.activity_ricerca_posizione;
    }

    @Override
    protected boolean hasActionBar() {
    	return true;
    }
    

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly
     * installed) and the map has not already been instantiated.
     * <p>
     * Since the Activity may not have been completely destroyed while the user installs/updates
     * the Google Play services, {@link #onCreate(Bundle)} may not be called again so this
     * method is also called in {@link #onResume()}.
     */

	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the MapFragment.
        	
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
	    		// Enabling MyLocation Layer of Google Map
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setMapToolbarEnabled(false);

				// Setting the listener
                mMap.setOnMyLocationButtonClickListener(this);
                mMap.setOnMarkerClickListener(this);
                GoogleMap.InfoWindowAdapter adapter = new GoogleMap.InfoWindowAdapter(){

                    @Override
                    public View getInfoWindow(Marker args) {
                        // Returning null keeps the default window frame. getInfoContents supplies
                        // only the inner view.
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker args) {
                        // Only the snippet (address, town, province, postcode) is shown. The title
                        // holding the code is not displayed.
                        View v = getLayoutInflater().inflate(R.layout.marker, null);

                        TextView txt = (TextView) v.findViewById(R.id.textIndirizzo);
                        txt.setText(args.getSnippet());
                        return v;
                    }

                };
                mMap.setInfoWindowAdapter(adapter);
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker args) {
                        // The marker click has already set the current point and its label, so the
                        // detail screen opens for that point.
                        openDettagioPvActivity(null);
                    }
                });

                
            }
        }
    }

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
	 * Button to get current Location: centers the map on it.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		centerMapLocation();
	    // Returning false lets the map also run its default move to the user's location.
	    return false;
    }
	
//##########################################################################
//START  OnConnectionFailedListener methods
//##########################################################################
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
//##########################################################################
//END OnConnectionFailedListener methods
//##########################################################################	

//##########################################################################
//START GoogleApiClient.ConnectionCallbacks methods
//##########################################################################
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Request location updates using static settings
    	if (hasPermissions(this, PERMISSIONS)) {
    		// Updates are requested only with permission; request code PERMISSION_ALL identifies the
    		// permission prompt. onLocationChanged ignores each fix. The activity reads positions
    		// through getLastLocation instead.
    		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST, this);
    	} else {
    		ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
    	}

        // center the device location when this service is connected to Google
        centerMapLocation();
	}
//##########################################################################
//END GoogleApiClient.ConnectionCallbacks methods
//##########################################################################
		
//##########################################################################
//START	LocationListener methods
//##########################################################################
	@Override
	public void onLocationChanged(Location location) {
	}
//##########################################################################
//END LocationListener methods
//##########################################################################
	
//##########################################################################
//START	OnMarkerClickListener methods
//##########################################################################
    @Override
    public boolean onMarkerClick(Marker marker) {
        String title = marker.getTitle();
        // Only markers whose title is a point-of-sale code are handled. The route start/end
        // markers have no title and change nothing.
        if (title != null && !title.equals("")) {
            PuntoVendita pv =  PuntiVenditaFactory.getPuntoVendita(title);
            
            String descPV = pv.getPv_codice() + " - " + pv.getIndirizzo() + ",\n" + pv.getLocalita() + " (" + pv.getProvincia() + ") " + pv.getCap();
            PuntiVenditaFactory.setCurrentPv(pv.getPv_codice());
	        TextView tv = (TextView) findViewById(R.id.textViewCurrentPv);
	        tv.setText(descPV);
	        
	        // set the favourites star according to the saved preferences
	        
	        // Restore preferences
	        SharedPreferences settings = getSharedPreferences(this.PREFS_NAME, MODE_PRIVATE);
	        Map<String,?> entries = settings.getAll();
			
	        ImageView img = (ImageView) findViewById(R.id.imgFavouritesStar);

	        // A point counts as a favourite when its code is a key in the PREFS_NAME preferences.
	        // The stored value is not read.
	        if (entries.containsKey(pv.getPv_codice())) {
	        	// it is favourite
	        	img.setImageResource(R.drawable.misario_star_small);
	        } else {
	        	img.setImageResource(R.drawable.misario_star_empty_small);
	        }
            
        }
		// Returning false keeps the default marker behaviour, so the info window still opens and
		// the camera still moves to the marker.
		return false;
    }
 
//##########################################################################
//END OnMarkerClickListener methods
//##########################################################################   

//##########################################################################
//START button action methods
//##########################################################################
	public void openDettagioPvActivity(View view) {
		TextView textViewCurrentPv = (TextView) findViewById(R.id.textViewCurrentPv);
		String cod = textViewCurrentPv.getText().toString();
		// Whether a point is selected is judged from the label text, not from the factory's
		// current code.
		if (cod != null && cod.length() != 0) {
			Intent intent = new Intent(RicercaPosizioneActivity.this, DettaglioPvActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "Nessun punto vendita selezionato", Toast.LENGTH_SHORT).show();
		}
	}

	public void openListaPreferitiActivity(View view) {
	    SharedPreferences settings = getSharedPreferences(this.PREFS_NAME, MODE_PRIVATE);
	    Map<String,?> entries = settings.getAll();

		// Any entry in PREFS_NAME counts as a saved favourite.
		if (entries.size() == 0) {
			Toast.makeText(getApplicationContext(), "Nessun favorito salvato", Toast.LENGTH_SHORT).show();
		} else {
		
			Intent intent = new Intent(RicercaPosizioneActivity.this, ListaPreferitiActivity.class);
			startActivity(intent);
		}
	}
	
	public void onRilevaPosizioneClick(View view) {
		// Requires the GPS provider itself. Network-only location is refused with an error.
		if (!((LocationManager)getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			this.giveError(getString(R.string.no_gps_error_msg));
			return;
		}
        centerMapLocation();
	}
	
	public void distributorePiuVicino(View view) {
		
		// Same GPS precondition as onRilevaPosizioneClick.
		if (!((LocationManager)getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			this.giveError(getString(R.string.no_gps_error_msg));
			return;
		}
		
	    setUpMapIfNeeded();

	    
		Location mLocation = null;
		if (mLocationClient != null && mLocationClient.isConnected() && hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			mLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
		}
		String nearestPv = null; 
		if (mLocation != null) {
			LatLng currentPosition = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			
			// compute the nearest distributor => nearestPv code
			double minDistance = -1;
			ArrayList<PuntoVendita> puntivendita = PuntiVenditaFactory.getAllPuntiVendita();
			for (PuntoVendita pv : puntivendita) {

				// Same mode rule as refresh(): in mode "T" points whose marine flag is not "10"
				// are skipped, and in mode "M" points whose flag is "10" are skipped. Unlike
				// refresh(), the promoter login is not checked, so the nearest point is always
				// picked among the filtered ones.
				if ((PuntiVenditaFactory.getModalita().equals("T") && pv.getFlag_impianto_marino().equals("10") == false) 
						|| (PuntiVenditaFactory.getModalita().equals("M") && pv.getFlag_impianto_marino().equals("10") == true)) {
					continue;
				}
				// è un punto vendita con stato che non è aperto
				if (pv.getStato_impianto_codice()==null || ((pv.getStato_impianto_codice().equals(getString(R.string.stato_impianto_codice__aperto)) == false && pv.getStato_impianto_codice().equals(getString(R.string.stato_impianto_codice__in_apertura)) == false))) {
					continue;
				}
				// A zero latitude or longitude is treated as missing coordinates, here and in
				// refresh().
				if (pv.getCoordinata_longitudine() == 0 || pv.getCoordinata_latitudine() == 0) {
					continue;
				} 
			
				// consider this distributor
				double distance = getDistance(currentPosition, new LatLng(pv.getCoordinata_latitudine(), pv.getCoordinata_longitudine()));
				// -1 marks "no candidate yet". Because the comparison is strict, the first point
				// found wins a tie.
				if (minDistance == -1 || minDistance > distance) {
					nearestPv = pv.getPv_codice();
					minDistance = distance;
				}
				
			}

			// Stays null when no point passes the filters. When there is no location at all, the
			// method ends without any message.
			if (nearestPv != null) {
				// recupera il distributore più vicino e simula il click sullo stesso
				PuntoVendita pv =  PuntiVenditaFactory.getPuntoVendita(nearestPv);
	            
	            String descPV = pv.getPv_codice() + " - " + pv.getIndirizzo() + ",\n" + pv.getLocalita() + " (" + pv.getProvincia() + ") " + pv.getCap();
	            PuntiVenditaFactory.setCurrentPv(pv.getPv_codice());
		        TextView tv = (TextView) findViewById(R.id.textViewCurrentPv);
		        tv.setText(descPV);

		        // set the favourites star according to the saved preferences
		        
		        // Restore preferences
		        SharedPreferences settings = getSharedPreferences(this.PREFS_NAME, MODE_PRIVATE);
		        Map<String,?> entries = settings.getAll();
				
		        ImageView img = (ImageView) findViewById(R.id.imgFavouritesStar);

		        if (entries.containsKey(pv.getPv_codice())) {
		        	// it is favourite
		        	img.setImageResource(R.drawable.misario_star_small);
		        } else {
		        	img.setImageResource(R.drawable.misario_star_empty_small);
		        }


				LatLng currentPvCoords = new LatLng(pv.getCoordinata_latitudine(), pv.getCoordinata_longitudine());
				// A selected point is shown at the full zoom of 14.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPvCoords, zoom));

			} else {
				this.giveError(getString(R.string.unkn_nearest_pv_error));
			}
		}
    	
	}
	
	
	// Distance in meters between two points in latitude and longitude
	public double getDistance(LatLng start, LatLng end) {
        // The provider names only label the two Location objects. distanceTo gives meters as a
        // float, widened to double.
        Location locationA = new Location("A");
        locationA.setLatitude(start.latitude);
        locationA.setLongitude(start.longitude);
        Location locationB = new Location("B");
        locationB.setLatitude(end.latitude);
        locationB.setLongitude(end.longitude);

		return locationA.distanceTo(locationB);
	}

//##########################################################################
//END button action methods
//##########################################################################

}
