/*
 * Realm object for a nested DaData address: its value text and, under JSON "data", its parts.
 */
package tortetro.taxi_order.realm.models.dadata;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmDataAddress extends RealmObject {

    @PrimaryKey
    private String uuid;

    private String value;

    @SerializedName("data")
    private RealmDataAddressData dataAddressData;
}
