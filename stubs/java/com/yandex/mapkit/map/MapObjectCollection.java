// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

// Keeps the map objects it is given; clear empties it.
public class MapObjectCollection extends MapObject {
    private final List<MapObject> objects = new ArrayList<>();

    public PlacemarkMapObject addPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point);
        objects.add(placemark);
        return placemark;
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image) {
        PlacemarkMapObject placemark = addPlacemark(point);
        placemark.setIcon(image);
        return placemark;
    }

    public PolylineMapObject addPolyline(Polyline polyline) {
        PolylineMapObject line = new PolylineMapObject(polyline);
        objects.add(line);
        return line;
    }

    public MapObjectCollection addCollection() {
        MapObjectCollection collection = new MapObjectCollection();
        objects.add(collection);
        return collection;
    }

    public void clear() {
        objects.clear();
    }

    public List<MapObject> getObjects() {
        return objects;
    }
}
