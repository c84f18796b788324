/*
 * Plain data row holding a reason's name, its numeric id and its ticked flag.
 */
package evlazo.taxi_order.dialog_reject_list;

public class Product {
    String name;
    boolean box;
    int id;

    Product(String name_, int id_, boolean box_) {
        name = name_;
        id = id_;
        box = box_;
    }
}
