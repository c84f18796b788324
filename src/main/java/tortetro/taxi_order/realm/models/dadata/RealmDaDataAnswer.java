/*
 * One DaData suggestion stored in Realm, with fields filled by Gson; the JSON object "data" maps
 * to realmData.
 */
package tortetro.taxi_order.realm.models.dadata;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Одна подсказка DaData
public class RealmDaDataAnswer extends RealmObject {

    /**
     * Realm requires this uuid to be unique among stored answers.
     */
    @PrimaryKey
    private String uuid;

    private String value;

    private String unrestricted_value;

    private String address;

    @SerializedName("data")
    private RealmData realmData;

    public String getValue() {
        return value;
    }

    public String getUnrestricted_value() {
        return unrestricted_value;
    }

    public RealmData getRealmData() {
        return realmData;
    }
}
