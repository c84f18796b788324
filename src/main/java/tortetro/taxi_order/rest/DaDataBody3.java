package tortetro.taxi_order.rest;

// Запрос адреса по координатам (геолокация DaData)
public class DaDataBody3 {

    private final String lat;
    private final String lon;

    /**
     * Coordinates are kept exactly as given, as strings, with no parsing or range check.
     */
    public DaDataBody3(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
