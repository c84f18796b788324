// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.directions;

import com.yandex.mapkit.directions.driving.DrivingRouter;

public class DirectionsFactory {
    private static final DirectionsFactory instance = new DirectionsFactory();

    public static DirectionsFactory getInstance() {
        return instance;
    }

    public DrivingRouter createDrivingRouter() {
        return new DrivingRouter();
    }
}
