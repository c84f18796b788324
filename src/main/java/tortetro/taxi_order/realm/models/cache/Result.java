/*
 * Realm cache record holding one result string, with no accessors.
 */
package tortetro.taxi_order.realm.models.cache;

import io.realm.RealmObject;

public class Result extends RealmObject {

    private String result;
}
