/*
 * Holds one extra service: its name, its price shown in rubles and whether it is ticked.
 */
package tortetro.taxi_order.details_order;

// Дополнительная услуга
public class Product {
    public String name;
    public int price;
    public boolean box;

    public Product(String name, int price, boolean box) {
        this.name = name;
        this.price = price;
        this.box = box;
    }
}
