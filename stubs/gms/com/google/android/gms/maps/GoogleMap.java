// Stand-in for Google Play services (a device service and a map renderer that cannot be had here):
// only the members that this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Locale;

/**
 * A plain map: it keeps its markers, polylines and camera and shows them as text, one button a
 * marker (its title and icon). A user taps what a real map lets them tap: a marker, its info
 * window, and the my-location button once it is enabled.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final LinearLayout mView;
    private final TextView mCamera;
    private final Button mMyLocation;
    private final LinearLayout mMarkers;
    private final TextView mPolylines;
    private final FrameLayout mInfoWindow;
    private final UiSettings mUiSettings = new UiSettings();
    private Marker mInfoWindowMarker;
    private OnMarkerClickListener mOnMarkerClick;
    private OnInfoWindowClickListener mOnInfoWindowClick;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClick;
    private InfoWindowAdapter mInfoWindowAdapter;

    GoogleMap(Context context) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mCamera = new TextView(context);
        mMyLocation = new Button(context);
        mMyLocation.setText("La mia posizione");
        mMyLocation.setVisibility(View.GONE);
        mMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMyLocationButtonClick != null) {
                    mOnMyLocationButtonClick.onMyLocationButtonClick();
                }
            }
        });
        mMarkers = new LinearLayout(context);
        mMarkers.setOrientation(LinearLayout.VERTICAL);
        mPolylines = new TextView(context);
        mInfoWindow = new FrameLayout(context);
        mInfoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClick != null && mInfoWindowMarker != null) {
                    mOnInfoWindowClick.onInfoWindowClick(mInfoWindowMarker);
                }
            }
        });
        mView.addView(mCamera);
        mView.addView(mMyLocation);
        mView.addView(mInfoWindow);
        mView.addView(mMarkers);
        mView.addView(mPolylines);
    }

    /**
     * A tap on the marker's button calls the marker listener and, unless it returns true, shows
     * the info window.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        Button button = new Button(mView.getContext());
        button.setText(options.getTitle() != null ? options.getTitle() : "\u25CF");
        if (options.getIcon() != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().resourceId, 0, 0, 0);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the listener returns false, the real map moves the camera to the marker as
                // well as showing its info window. This stub only shows the window and leaves the
                // camera text as it was.
                if (mOnMarkerClick == null || !mOnMarkerClick.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        mMarkers.addView(button);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        StringBuilder text = new StringBuilder(mPolylines.getText()).append("Percorso:");
        for (LatLng point : options.getPoints()) {
            text.append(' ').append(format(point));
        }
        mPolylines.setText(text.append('\n'));
    }

    public void clear() {
        mMarkers.removeAllViews();
        mPolylines.setText("");
        mInfoWindow.removeAllViews();
        mInfoWindowMarker = null;
    }

    public void animateCamera(CameraUpdate update) {
        // The camera text changes at once here, while the real map moves the camera through an
        // animation.
        mCamera.setText(update.mBounds != null
                ? format(update.mBounds.southwest) + " - " + format(update.mBounds.northeast)
                : format(update.mTarget) + String.format(Locale.US, " zoom %.1f", update.mZoom));
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This stub does no permission check. The real map throws SecurityException when no
        // location permission is granted.
        mMyLocation.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClick = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClick = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClick = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * Marker.showInfoWindow() comes here: the adapter's window, else its contents, else the title.
     */
    public void showInfoWindow(Marker marker) {
        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null && mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        // The stub's fallback shows the title alone, while the real default window shows the title
        // with the snippet below it.
        if (window == null) {
            TextView title = new TextView(mView.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        mInfoWindow.removeAllViews();
        mInfoWindow.addView(window);
        mInfoWindowMarker = marker;
    }

    private static String format(LatLng point) {
        return String.format(Locale.US, "%.5f,%.5f", point.latitude, point.longitude);
    }
}
