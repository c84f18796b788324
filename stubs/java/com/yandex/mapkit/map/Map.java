// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

// The camera and the map objects; no tiles are drawn.
public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private CameraPosition position = new CameraPosition(new Point(0, 0), 1, 0, 0);
    private final List<CameraListener> listeners = new ArrayList<>();
    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private boolean scrollGestures = true, rotateGestures = true;

    public CameraPosition getCameraPosition() {
        return position;
    }

    // Sets the camera and tells each listener that the move has finished.
    public void move(CameraPosition position) {
        this.position = position;
        for (CameraListener listener : new ArrayList<>(listeners)) {
            listener.onCameraPositionChanged(this, position, CameraUpdateSource.APPLICATION, true);
        }
    }

    /**
     * The animation is ignored and the callback runs before this returns; MapKit animates the
     * camera and calls back afterwards.
     */
    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        move(position);
        if (callback != null) callback.onMoveFinished(true);
    }

    // The camera that frames the box: its centre, at the zoom at which the box fits.
    public CameraPosition cameraPosition(BoundingBox box) {
        Point a = box.getSouthWest(), b = box.getNorthEast();
        double span = Math.max(Math.abs(a.getLatitude() - b.getLatitude()), Math.abs(a.getLongitude() - b.getLongitude()));
        float zoom = span > 0 ? (float) Math.min(19, Math.log(360 / span) / Math.log(2)) : 19;
        return new CameraPosition(new Point((a.getLatitude() + b.getLatitude()) / 2, (a.getLongitude() + b.getLongitude()) / 2), zoom, 0, 0);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        listeners.remove(listener);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}
