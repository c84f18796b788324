/*
 * Request body for DaData address suggestions: the typed query and how many results to return.
 */
package tortetro.taxi_order.rest;

// Запрос подсказок адресов DaData
public class DaDataBody {

    private final String query;
    private final int count;

    public DaDataBody(String query, int count) {
        this.query = query;
        this.count = count;
    }
}
