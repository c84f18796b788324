/*
 * Get/set accessor pairs for an address record: a uuid, a String value and one linked
 * RealmDataAddressData that holds the address parts.
 */
package io.realm;

import tortetro.taxi_order.realm.models.dadata.RealmDataAddressData;

public interface RealmDataAddressRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$value();
    public void realmSet$value(String value);
    public RealmDataAddressData realmGet$dataAddressData();
    public void realmSet$dataAddressData(RealmDataAddressData value);
}
