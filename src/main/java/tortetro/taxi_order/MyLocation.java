/*
 * Gets one device location for a LocationResult callback, trying the GPS provider before the
 * network provider. getLocation answers at once from a cached fix when there is one; otherwise it
 * asks the first enabled provider for a single update delivered on the main looper.
 */
package tortetro.taxi_order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

// Одно местоположение от службы геолокации Android для первого положения карты
public class MyLocation {

    private final LocationManager manager;

    public MyLocation(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    @SuppressLint("MissingPermission")
    public boolean getLocation(Context context, final LocationResult result) {
        // GPS comes first, so the network provider is used only when GPS is disabled; an enabled
        // GPS with no cached fix still ends the loop.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(provider)) continue;
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                result.gotLocation(last);
                return true;
            }
            manager.requestSingleUpdate(provider, new LocationListener() {
                public void onLocationChanged(Location location) {
                    result.gotLocation(location);
                }

                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                public void onProviderEnabled(String p) {
                }

                public void onProviderDisabled(String p) {
                }
            }, context.getMainLooper());
            // True means the update was requested, not received; the callback comes later, if a
            // fix ever arrives.
            return true;
        }
        // False only when neither provider is enabled, and then the callback is never called.
        return false;
    }
}
