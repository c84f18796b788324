package tortetro.taxi_order.adapter_tarifs;

import android.graphics.Bitmap;

// Тариф
public class Phone {

    private String id_tarif, title_name, name, company, inf_time;
    private int image;
    private Bitmap image2;

    public Phone(String id_tarif, String title_name, String name, String company, String inf_time, int image, Bitmap image2) {
        this.id_tarif = id_tarif;
        this.title_name = title_name;
        this.name = name;
        this.company = company;
        this.inf_time = inf_time;
        this.image = image;
        this.image2 = image2;
    }

    public String get_id_tarif() {
        return id_tarif;
    }

    public String getTitle_Name() {
        return title_name;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getInf_time() {
        return inf_time;
    }

    public Bitmap getImage2() {
        return image2;
    }
}
