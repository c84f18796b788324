package tortetro.taxi_order.dialog_reject_list;

public class Product {
    String name;
    int id;
    boolean box;

    Product(String p, int pr, boolean b) {
        name = p;
        id = pr;
        box = b;
    }
}
