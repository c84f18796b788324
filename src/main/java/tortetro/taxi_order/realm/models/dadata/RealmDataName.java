/*
 * Realm-stored record of three name strings (full, full_with_opf, short_with_opf) keyed by a uuid
 * string, exposed through plain getters and setters that do no checks.
 */
package tortetro.taxi_order.realm.models.dadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmDataName extends RealmObject {

	/**
	 * Primary key, so no two stored records may share a uuid value.
	 */
	@PrimaryKey
    private String uuid;

	private String full_with_opf;

	private String short_with_opf;

	private String full;

	public String getUuid () {
		return uuid;
	}

	public void setUuid (String id) {
		this.uuid = id;
	}

	public String getFull_with_opf() {
		return full_with_opf;
	}

	public void setFull_with_opf(String full_with_opf) {
		this.full_with_opf = full_with_opf;
	}

	public String getShort_with_opf() {
		return short_with_opf;
	}

	public void setShort_with_opf(String short_with_opf) {
		this.short_with_opf = short_with_opf;
	}

	public String getFull() {
		return full;
	}

	public void setFull(String full) {
		this.full = full;
	}

}
