/*
 * Holds one past order as values set once in the constructor and read through getters, with no
 * setters. Coordinates, price and date stay text, so callers parse them. Activity_history parses
 * the coordinates with Float.parseFloat, and both adapters compare the price with "0".
 */
package tortetro.taxi_order.history_orders;

public class Order_class {
    private String from_adres;
    private String lon_obj_from;
    private String lat_obj_from;
    private String to_adres;
    private String lon_obj_to;
    private String lat_obj_to;
    private String date_time;
    private String price;
    /**
     * Boxed Boolean; Activity_history calls equals(true) on it, so it must not be null for rows
     * that can be tapped.
     */
    private Boolean tip_cash;
    private String region_label;
    private String city_label;
    private String street_label;
    private String dom_label;

    /**
     * Parameter order differs from field order: addresses, then tip_cash, price, four labels,
     * pickup lat and lon, destination lat and lon, and date_time last. Every argument but the
     * third is a String, so a swapped position compiles without error.
     */
    public Order_class(String from_adres2, String to_adres2, Boolean tip_cash2, String price2,
                       String region_label2, String city_label2, String street_label2, String dom_label2,
                       String lat_obj_from2, String lon_obj_from2, String lat_obj_to2, String lon_obj_to2, String date_time2) {
        from_adres=from_adres2;
        to_adres=to_adres2;
        tip_cash=tip_cash2;
        price=price2;
        region_label=region_label2;
        city_label=city_label2;
        street_label=street_label2;
        dom_label=dom_label2;
        lat_obj_from=lat_obj_from2;
        lon_obj_from=lon_obj_from2;
        lat_obj_to=lat_obj_to2;
        lon_obj_to=lon_obj_to2;
        date_time=date_time2;

    }
    public Boolean getTip_cash() {
        return tip_cash;
    }

    public String getFrom_adres() {
        return from_adres;
    }
    public String getFrom_lon() {
        return lon_obj_from;
    }
    public String getFrom_lat() {
        return lat_obj_from;
    }
    public String getTo_adres() {
        return to_adres;
    }
    public String getDate_time() {
        return date_time;
    }
    public String getPrice() {
        return price;
    }
    public String getTo_lon() {
        return lon_obj_to;
    }
    public String getTo_lat() {
        return lat_obj_to;
    }
}
