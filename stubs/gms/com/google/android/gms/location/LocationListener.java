// Stand-in for Google Play services (a device service and a map renderer that cannot be had here):
// only the members that this app calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
