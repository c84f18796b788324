/*
 * Address parts and coordinates of a nested DaData address, all strings, stored in Realm under a
 * uuid key.
 */
package tortetro.taxi_order.realm.models.dadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmDataAddressData extends RealmObject {

    @PrimaryKey
    private String uuid;

    private String region, city_area, city, street_type, street, block_type, block, house, geo_lat, geo_lon;
}
