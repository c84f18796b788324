// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.user_location;

// The layer that would draw the rider on the map; the stand-in draws nothing.
public class UserLocationLayer {
    private boolean visible, headingEnabled;
    private UserLocationObjectListener listener;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHeadingEnabled(boolean enabled) {
        headingEnabled = enabled;
    }

    public void setObjectListener(UserLocationObjectListener listener) {
        this.listener = listener;
    }
}
