/*
 * Get/set accessor pairs for a name record: a uuid and three String name forms, full_with_opf,
 * short_with_opf and full.
 */
package io.realm;

public interface RealmDataNameRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$full_with_opf();
    public void realmSet$full_with_opf(String value);
    public String realmGet$short_with_opf();
    public void realmSet$short_with_opf(String value);
    public String realmGet$full();
    public void realmSet$full(String value);
}
