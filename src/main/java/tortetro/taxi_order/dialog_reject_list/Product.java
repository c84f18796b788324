package tortetro.taxi_order.dialog_reject_list;

public class Product {
    public String name;
    int id;
    public boolean box;

    public Product(String p, int pr, boolean b) {
        name = p;
        id = pr;
        box = b;
    }
}
