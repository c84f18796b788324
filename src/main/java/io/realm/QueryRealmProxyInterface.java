/*
 * Get/set accessor pairs for a query record stored with Realm: its id, query text, coordinates, a
 * search radius and a RealmList of Result entries.
 */
package io.realm;

import tortetro.taxi_order.realm.models.cache.Result;

public interface QueryRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$query();
    public void realmSet$query(String value);
    /**
     * Boxed Float, so lat and lon may be null, while radius_meters is a primitive int.
     */
    public java.lang.Float realmGet$lat();
    public void realmSet$lat(java.lang.Float value);
    public java.lang.Float realmGet$lon();
    public void realmSet$lon(java.lang.Float value);
    public int realmGet$radius_meters();
    public void realmSet$radius_meters(int value);
    public RealmList<Result> realmGet$result();
    public void realmSet$result(RealmList<Result> value);
}
