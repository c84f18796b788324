// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapWindow;

// A blank view holding its Map; inflates from a layout.
public class MapView extends FrameLayout {
    private final Map map = new Map();
    private final MapWindow window;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        window = new MapWindow(map);
    }

    public Map getMap() {
        return map;
    }

    public MapWindow getMapWindow() {
        return window;
    }
}
