/*
 * Holds one past order as strings: the two addresses, four coordinates, the price and the date and
 * time, plus a Boolean flag that decides whether tapping the row does anything. Values are set
 * once in the constructor, and there are no setters. The region, city, street and house labels are
 * stored but have no getters.
 */
package evlazo.taxi_order.history_orders;

public class Order_class {

    /**
     * Coordinates stay as strings; an empty string means no coordinate, which Dialog_Repeat reads
     * as 0.
     */
    private String from_adres, to_adres,
            region_label, city_label,street_label,dom_label,
            lat_obj_from, lon_obj_from,
            lat_obj_to, lon_obj_to,

            price, date_time;
    private Boolean tip_cash;


    /**
     * Argument order matters: the four label strings come before start lat, start lon, destination
     * lat and destination lon. Activity_history passes intent lists 8 to 11 into these last four
     * slots.
     */
    public Order_class(String from_adres, String to_adres,
            Boolean tip_cash, String price,
            String region, String city, String street, String dom,
            String from_lat, String from_lon, String to_lat,String to_lon,
            String get_date_time) {

        this.from_adres = from_adres;
        this.to_adres = to_adres;
        this.tip_cash = tip_cash;
        this.price = price;

        this.region_label = region;
        this.city_label = city;
        this.street_label = street;
        this.dom_label = dom;

        this.lat_obj_from = from_lat;
        this.lon_obj_from = from_lon;
        this.lat_obj_to = to_lat;
        this.lon_obj_to = to_lon;

        this.date_time = get_date_time;
    }


    public Boolean getTip_cash() {
        return tip_cash;
    }

    public String getFrom_adres() {
        return from_adres;
    }

    public String getFrom_lon() {
        return  lon_obj_from;
    }

    public String getFrom_lat() {
        return  lat_obj_from;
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
        return  lon_obj_to;
    }

    public String getTo_lat() {
        return  lat_obj_to;
    }




}
