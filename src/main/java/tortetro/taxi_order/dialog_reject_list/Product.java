/*
 * Holds one list entry: its display name, an integer id, and box, whether it is checked.
 */
package tortetro.taxi_order.dialog_reject_list;

public class Product {
    public String name;
    int id;
    public boolean box;

    public Product(String name_, int id_, boolean box_) {
        name = name_;
        id = id_;
        box = box_;
    }
}
