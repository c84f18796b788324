/*
 * Holds one address suggestion: an int type, the shown label, a kind string, street, house, city,
 * region, and latitude and longitude as text. The constructor fixes every value, since no setters
 * exist.
 */
package tortetro.taxi_order.autocomplete_dadata;

public class Book_dadata {
    private String label;
    private String street_label;
    private String region_label;
    private String city_label;
    private String dom_label;
    private String tip_label;
    private int type;
    private String lat_obj;
    private String lon_obj;

    /**
     * Arguments follow the order used for the Book rows in list_add_adres: type, label, kind,
     * street, house, lat, lon, city, region.
     */
    public Book_dadata(int type, String label, String tip_label, String street_label, String dom_label, String lat_obj, String lon_obj, String city_label, String region_label) {
        this.type = type;
        this.label = label;
        this.tip_label = tip_label;
        this.street_label = street_label;
        this.region_label = region_label;
        this.city_label = city_label;
        this.dom_label = dom_label;
        this.lat_obj = lat_obj;
        this.lon_obj = lon_obj;
    }


    public String getTip_label() {
        return tip_label;
    }

    public String getCity_label() {
        return city_label;
    }

    public String getRegion_label() {
        return region_label;
    }

    public String getLabel() {
        return label;
    }
    public String getStreet_label() {
        return street_label;
    }
    public String getDom_label() {
        return dom_label;
    }
    public String getObj_lat() {
        return lat_obj;
    }
    public String getObj_lon() {
        return lon_obj;
    }
    /**
     * Returns the int type passed first to the constructor, not the kind string from getTip_label.
     */
    public int getTip() {
        return type;
    }
}
