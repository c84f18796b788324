// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit;

import com.yandex.mapkit.geometry.Point;

public class RequestPoint {
    public final Point point;

    public RequestPoint(Point point, RequestPointType type, String pointContext) {
        this.point = point;
    }
}
