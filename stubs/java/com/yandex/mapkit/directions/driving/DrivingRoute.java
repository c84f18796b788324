// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.directions.driving;

import com.yandex.mapkit.geometry.Polyline;

public class DrivingRoute {
    private final Polyline geometry;

    DrivingRoute(Polyline geometry) {
        this.geometry = geometry;
    }

    public Polyline getGeometry() {
        return geometry;
    }
}
