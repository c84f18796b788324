/*
 * A DaData reply stored in Realm: its list of suggestions, keyed by uuid.
 */
package tortetro.taxi_order.realm.models.dadata;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Ответ DaData: список подсказок
public class RealmDaDataSuggestion extends RealmObject {

    @PrimaryKey
    private String uuid;

    /**
     * No SerializedName here, so Gson matches this field by its own name, suggestions.
     */
    private RealmList<RealmDaDataAnswer> suggestions;

    public RealmList<RealmDaDataAnswer> getSuggestions() {
        return suggestions;
    }
}
