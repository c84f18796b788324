package tortetro.taxi_order.rest;

// Клиент DaData; DaDataRestClient3 создаёт свой экземпляр под его блокировкой
public class DaDataRestClient {
}
