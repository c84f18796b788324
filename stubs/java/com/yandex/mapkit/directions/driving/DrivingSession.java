// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.directions.driving;

import java.util.List;

public class DrivingSession {
    public interface DrivingRouteListener {
        void onDrivingRoutes(List<DrivingRoute> routes);

        void onDrivingRoutesError(com.yandex.runtime.Error error);
    }
}
