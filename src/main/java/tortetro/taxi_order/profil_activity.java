/*
 * Profile screen that shows the client's name, email, phone and photo taken from the launching
 * Intent, and lets the client edit them. Static fields hold the latest instance's views so the
 * static Handlers and helpers can reach them without a reference to the activity. Saving posts
 * name and email to the server. When Message_save_info is posted, it copies them into local
 * storage and the order screen and closes the profile. Tapping the photo starts the camera, and
 * the returned thumbnail is Base64-encoded, stored locally and shown as a circle through
 * fromBase64 and scaleCenterCrop.
 */
package tortetro.taxi_order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class profil_activity extends AppCompatActivity {
    /**
     * Set in onCreate to the newest instance; the static Handlers and hide_klava use it, so they
     * must not run before a profile screen has been created.
     */
    public static Activity act_;
    private static Context con_;
    /**
     * Views of the newest instance, rewritten on each onCreate and never cleared, so static code
     * acts on the last created screen.
     */
    private static TextView name_profil,email_profil, save_profil,activation_message;
    private static ImageView imageView_photo;
    /**
     * Photo from the "foto_prof" extra as Base64 text; an empty string means no photo, and the
     * value must be non-null for the check in onCreate.
     */
    private static String str_foto_client;

    @SuppressLint("HandlerLeak")
    public static Handler Message_save_info = new Handler() {
        public void handleMessage(Message msg) {
            Tools.saveText(Tools.activ_, "name_title", name_profil.getText().toString());
            Tools.saveText(Tools.activ_, "client_email", email_profil.getText().toString());
            order_activity.textUsername.setText(name_profil.getText().toString());
            act_.finish();
        }

    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_set_info_referal = new Handler() {
        public void handleMessage(Message msg) {
            // Expects a String in msg.obj.
            String text = (String) msg.obj;
            activation_message.setText(text);
    }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.write_profil);
        con_ = this;
        act_ = this;
        TextView exit_profil = (TextView) findViewById(R.id.exit_profil);
        exit_profil.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ImageView image_back = (ImageView) findViewById(R.id.image_back_profil);
        image_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        name_profil = (TextView) findViewById(R.id.name_profil);
        // All profile values come from extras of the launching Intent; there is no local fallback
        // here.
        Intent intent = getIntent();
        String str_name_prof = intent.getStringExtra("name_prof");
        name_profil.setText(str_name_prof);
        str_foto_client = intent.getStringExtra("foto_prof");

        email_profil = (TextView) findViewById (R.id.email_profil);
        String str_email_prof = intent.getStringExtra("email_prof");
        email_profil.setText(str_email_prof);

        TextView phone_reg = (TextView) findViewById(R.id.phone_reg_profil);
        String str_phone_prof = intent.getStringExtra("telefon_prof");
        // Needs a non-empty phone extra, because substring(0, 1) takes its first character for the
        // test below.
        String first_digit = str_phone_prof.substring(0, 1);
        // Drop the leading country/trunk digit
        if (first_digit.equals("7") || first_digit.equals("8")) {
            // For "71234567890" this leaves "1234567890"; a number starting with any other digit
            // is shown unchanged.
            str_phone_prof = str_phone_prof.substring(1, str_phone_prof.length());
        }
        phone_reg.setText(str_phone_prof);
        phone_reg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Only signals the order screen's handler; this screen stays open.
                order_activity.Message_open_user_register.sendMessage(order_activity.Message_open_user_register.obtainMessage());
            }
        });

        save_profil = (TextView) findViewById(R.id.text_save_btn);
        save_profil.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                // The keyboard is hidden first. Any exception from that or from the request is
                // printed and swallowed, so a failed save leaves the screen as it is.
                hide_klava();
                // Sends name, email and the action "set_profil_client"; nothing here stores them
                // locally, which Message_save_info does when posted.
                RequestTask_Post.send_POST_2(name_profil.getText().toString(), email_profil.getText().toString(), "set_profil_client");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imageView_photo = (ImageView) findViewById(R.id.imageView_profil);
        // A stored photo is drawn as a circle three times its decoded width; an empty extra keeps
        // the layout's default image.
        if(!str_foto_client.equals("")) {
            imageView_photo.setImageBitmap(fromBase64(str_foto_client, 3));
        }
        imageView_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 20 is the one onActivityResult treats as a camera result.
                startActivityForResult(cameraIntent, 20);
            }
        });

    }
/**
 * Hides the soft keyboard of the window holding save_profil; works only after onCreate has set
 * act_ and save_profil.
 */
public static void hide_klava(){
    InputMethodManager inputMethodManager = (InputMethodManager) act_.getSystemService(act_.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(save_profil.getWindowToken(), 0);
}

    /**
     * Stretches to exactly newWidth by newHeight without keeping the aspect ratio: a 100x50 bitmap
     * resized to 200x200 is scaled by 2 across and 4 down.
     */
    public static Bitmap resize(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth() ;
        int height = bitmap.getHeight() ;
        float ratioX = newWidth / (float) width;
        float ratioY = newHeight / (float) height;

        Matrix matrix = new Matrix();
        matrix.postScale(ratioX, ratioY);
        return Bitmap.createBitmap(bitmap, 0,0, width, height, matrix, true);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == this.RESULT_OK){
            if(requestCode == 20){

                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                String foto = Base64toString(bitmap);
                Tools.saveText(Tools.activ_,"client_foto",foto);
                // Decodes the just-encoded string again so the shown image gets the same circular
                // crop as a stored photo.
                imageView_photo.setImageBitmap(fromBase64(foto, 3));
            }
            else if (requestCode == 2) {

                Bundle extras = data.getExtras();
                Bitmap thePic = (Bitmap) extras.getParcelable("data");
                imageView_photo.setImageBitmap(thePic);
            }
        }
    }
    /**
     * Encodes a bitmap to text: compresses it to PNG, where the quality 100 has no effect, and
     * returns the bytes as Base64 with the DEFAULT flag's line breaks.
     */
    public static String Base64toString(Bitmap bb){
        ByteArrayOutputStream byteArrayOutputStream =new ByteArrayOutputStream();
        bb.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
    /**
     * Returns a circular bitmap, or null if any step fails, since every exception is caught and
     * printed. Text up to the first comma is dropped, so a prefix ending in a comma is skipped;
     * with no comma, indexOf gives -1 and the whole string is decoded.
     */
    public static Bitmap fromBase64(String base64, int scale) throws IllegalArgumentException {
        try {
            byte[] imageAsBytes = Base64.decode(base64.substring(base64.indexOf(",")+1), Base64.DEFAULT);
            Bitmap source = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            // Both sides use the source width, so the result is square: a 96x72 thumbnail with
            // scale 3 gives 288x288. The scale is max(3, 4) = 4, so the image becomes 384x288 and
            // is cropped 48 pixels off each side.
            source = scaleCenterCrop(source,source.getWidth()*scale,source.getWidth()*scale);
            Bitmap output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            RectF rectF = new RectF(rect);
            // A corner radius equal to the full side is more than half of it, so the rounded
            // rectangle becomes the circle inscribed in the square.
            float roundPx = source.getWidth();
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // The opaque grey circle is drawn first; SRC_IN then keeps source pixels only where
            // that circle is, leaving the corners transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source,rect,rect,paint);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Takes the height before the width; the result is exactly newWidth by newHeight and is fully
     * covered, any overflow being cut off equally on both sides.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // For a 100x50 source into 200x200, xScale is 2 and yScale 4, so scale 4 gives 400x200,
        // and left becomes -100, cutting 100 pixels off each side.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }
    /**
     * Asks for the keyboard on edit 100 ms later and puts the cursor at the end of its text. The
     * Handler is bound to the calling thread's looper, and any exception at that time is printed
     * and dropped.
     */
    public static void show(final Context activity, final EditText edit) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager keyboard = (InputMethodManager)
                            activity.getSystemService(INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(edit, 0);
                    edit.setSelection(edit.getText().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(show, 100);
    }
}
