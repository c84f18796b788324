/*
 * Get/set accessor pairs for a flat address record, keyed by uuid, whose parts from region down to
 * house are all String fields, plus coordinates.
 */
package io.realm;

public interface RealmDataAddressDataRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$region();
    public void realmSet$region(String value);
    public String realmGet$city_area();
    public void realmSet$city_area(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$street_type();
    public void realmSet$street_type(String value);
    public String realmGet$street();
    public void realmSet$street(String value);
    public String realmGet$block_type();
    public void realmSet$block_type(String value);
    public String realmGet$block();
    public void realmSet$block(String value);
    public String realmGet$house();
    public void realmSet$house(String value);
    /**
     * Coordinates are kept as String, not as a number type, so callers must parse geo_lat and
     * geo_lon before doing arithmetic with them.
     */
    public String realmGet$geo_lat();
    public void realmSet$geo_lat(String value);
    public String realmGet$geo_lon();
    public void realmSet$geo_lon(String value);
}
