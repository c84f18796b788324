/*
 * Get/set accessor pairs for one answer record: a uuid, three String fields and a single linked
 * RealmData object.
 */
package io.realm;

import tortetro.taxi_order.realm.models.dadata.RealmData;

public interface RealmDaDataAnswerRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$value();
    public void realmSet$value(String value);
    public String realmGet$unrestricted_value();
    public void realmSet$unrestricted_value(String value);
    public String realmGet$address();
    public void realmSet$address(String value);
    /**
     * Holds one RealmData reference, not a RealmList.
     */
    public RealmData realmGet$realmData();
    public void realmSet$realmData(RealmData value);
}
