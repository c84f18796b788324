// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.directions.driving;

import android.os.Handler;
import android.os.Looper;

import com.yandex.mapkit.RequestPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Answers its listener, on the main thread, with the route through the request points in their order.
public class DrivingRouter {
    public DrivingSession requestRoutes(List<RequestPoint> points, DrivingOptions options, final DrivingSession.DrivingRouteListener listener) {
        final DrivingSession session = new DrivingSession();
        List<Point> line = new ArrayList<>();
        for (RequestPoint point : points) line.add(point.point);
        final DrivingRoute route = new DrivingRoute(new Polyline(line));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onDrivingRoutes(Collections.singletonList(route));
            }
        });
        return session;
    }
}
