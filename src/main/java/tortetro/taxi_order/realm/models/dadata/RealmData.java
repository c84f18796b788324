/*
 * Holds the "data" part of one DaData suggestion as a Realm object: region, area, city,
 * settlement, street, house and flat parts, official codes, quality fields and coordinates. Every
 * plain field is a string. Gson fills the fields by their JSON names, so the snake_case names have
 * to stay as they are. Getters exist for a few of them.
 */
package tortetro.taxi_order.realm.models.dadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Данные подсказки DaData ("data")
public class RealmData extends RealmObject {

    @PrimaryKey
    private String uuid;

    /**
     * name and address are nested Realm objects, each keyed by its own uuid.
     */
    private RealmDataName name;

    private RealmDataAddress address;

    private String okato, oktmo, tax_office, tax_office_legal, kladr_id, country, postal_box;
    private String region, region_type, region_type_full, region_with_type;
    private String area, area_type, area_type_full, area_with_type;
    private String city, city_type, city_type_full, city_with_type, city_district;
    private String settlement, settlement_type, settlement_type_full, settlement_with_type;
    private String street, street_type, street_type_full, street_with_type;
    private String house, house_type, house_type_full, block, block_type, flat, flat_area, flat_type;
    /**
     * The coordinates are strings, so callers must parse them into numbers and be ready for null
     * when the reply lacks them.
     */
    private String postal_code, fias_id, fias_level, capital_marker, geo_lat, geo_lon;
    private String qc_geo, qc_complete, qc_house, unparsed_parts, qc;

    public RealmDataName getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getSettlement() {
        return settlement;
    }

    public String getStreet() {
        return street;
    }

    public String getHouse() {
        return house;
    }

    public String getGeo_lat() {
        return geo_lat;
    }

    public String getGeo_lon() {
        return geo_lon;
    }
}
