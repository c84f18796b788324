// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit;

import android.content.Context;

import com.yandex.mapkit.location.LocationManager;
import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.user_location.UserLocationLayer;

public class MapKitFactory {
    private static MapKitFactory instance;
    private final Context context;

    private MapKitFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        instance = new MapKitFactory(context);
    }

    public static MapKitFactory getInstance() {
        return instance;
    }

    public LocationManager createLocationManager() {
        return new LocationManager(context);
    }

    /**
     * The window is ignored here, unlike MapKit, which ties the layer to that window.
     */
    public UserLocationLayer createUserLocationLayer(MapWindow window) {
        return new UserLocationLayer();
    }
}
