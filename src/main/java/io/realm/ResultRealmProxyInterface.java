/*
 * A single get/set accessor pair for one String field, result.
 */
package io.realm;

public interface ResultRealmProxyInterface {
    public String realmGet$result();
    public void realmSet$result(String value);
}
