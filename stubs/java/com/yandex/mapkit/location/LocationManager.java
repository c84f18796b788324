// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.yandex.mapkit.geometry.Point;

// Answers from Android's own location service.
public class LocationManager {
    private final android.location.LocationManager manager;
    private final Context context;

    /**
     * This one is built straight from a Context, while MapKit hands out its LocationManager only
     * through MapKitFactory's createLocationManager.
     */
    public LocationManager(Context context) {
        this.context = context;
        manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void requestSingleUpdate(final LocationListener listener) {
        for (String provider : manager.getProviders(true)) {
            android.location.Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                listener.onLocationUpdated(new Location(new Point(last.getLatitude(), last.getLongitude())));
                return;
            }
        }
        if (!manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            listener.onLocationStatusUpdated(LocationStatus.NOT_AVAILABLE);
            return;
        }
        manager.requestSingleUpdate(android.location.LocationManager.GPS_PROVIDER, new android.location.LocationListener() {
            public void onLocationChanged(android.location.Location location) {
                listener.onLocationUpdated(new Location(new Point(location.getLatitude(), location.getLongitude())));
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        }, context.getMainLooper());
    }
}
