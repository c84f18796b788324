// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.directions.driving;

public class DrivingOptions {
    private Integer alternativeCount;

    public DrivingOptions setAlternativeCount(Integer alternativeCount) {
        this.alternativeCount = alternativeCount;
        return this;
    }
}
