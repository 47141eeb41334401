// Stand-in for Google Play services (a device service and a map renderer that cannot be had here):
// only the members that this app calls.
package com.google.android.gms.location;

public class LocationServices {

    /**
     * Named to GoogleApiClient.Builder.addApi; the stand-in's client serves location alone.
     */
    public static final Object API = "LocationServices.API";

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
