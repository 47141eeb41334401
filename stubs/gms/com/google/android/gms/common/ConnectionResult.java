// Stand-in for Google Play services (a device service and a map renderer that cannot be had here):
// only the members that this app calls.
package com.google.android.gms.common;

/**
 * Why a connection failed. The stand-in's client never fails to connect.
 */
public class ConnectionResult {
}
