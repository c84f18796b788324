package tortetro.taxi_order.rest;

// Запрос адреса по координатам (геолокация DaData)
public class DaDataBody3 {

    private String lat;
    private String lon;
}
