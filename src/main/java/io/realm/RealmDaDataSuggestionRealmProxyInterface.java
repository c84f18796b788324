/*
 * Get/set accessor pairs for a suggestion record that pairs a uuid with a RealmList of
 * RealmDaDataAnswer entries.
 */
package io.realm;

import tortetro.taxi_order.realm.models.dadata.RealmDaDataAnswer;

public interface RealmDaDataSuggestionRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public RealmList<RealmDaDataAnswer> realmGet$suggestions();
    public void realmSet$suggestions(RealmList<RealmDaDataAnswer> value);
}
