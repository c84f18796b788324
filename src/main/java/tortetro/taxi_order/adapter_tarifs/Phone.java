/*
 * Holds one tariff's identifier, names, info texts and images for the tariff list. Fields are set
 * once in the constructor and only read afterwards.
 */
package tortetro.taxi_order.adapter_tarifs;

import android.graphics.Bitmap;

// Тариф
public class Phone {

    private String id_tarif, title_name, auto_info, tarif_info, inf_time;
    private int image;
    private Bitmap image2;

    /**
     * image is a number and image2 a Bitmap; getImage2 returns the stored Bitmap itself, not a
     * copy.
     */
    public Phone(String id_tarif, String title_name, String auto_info, String tarif_info, String inf_time, int image, Bitmap image2) {
        this.id_tarif = id_tarif;
        this.title_name = title_name;
        this.auto_info = auto_info;
        this.tarif_info = tarif_info;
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

    public String getAuto_info() {
        return auto_info;
    }

    public String getTarif_info() {
        return tarif_info;
    }

    public String getInf_time() {
        return inf_time;
    }

    public Bitmap getImage2() {
        return image2;
    }
}
