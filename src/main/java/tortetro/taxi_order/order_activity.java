/*
 * Runs the taxi-ordering map screen as one Fragment. It inflates the layout and wires its buttons.
 * It keeps views, flags and shared Tools values in static fields, so static Handlers can update
 * the screen from anywhere in the app. setForm moves the screen through numbered panels 0 to 7:
 * picking the pickup point on the map, order details, car search, driver panels and rating. A
 * pickup address comes from the map camera: when a user drag ends, get_adress_point loads a lookup
 * page in the Wb loader, updateData's callback parses it, and a 400 ms debounced request asks for
 * tariffs that Message_dialog_geo_tarif or Message_dialog_adres_set turn into the horizontal
 * tariff strip. One static Timer is shared by the 10-second order-info poll and the 3-second
 * location retry, and MarkerAnimation moves the car marker along a great circle with
 * LatLngInterpolator.Spherical.
 */
package tortetro.taxi_order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gigamole.library.PulseView;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.RequestPoint;
import com.yandex.mapkit.RequestPointType;
import com.yandex.mapkit.directions.DirectionsFactory;
import com.yandex.mapkit.directions.driving.DrivingOptions;
import com.yandex.mapkit.directions.driving.DrivingRoute;
import com.yandex.mapkit.directions.driving.DrivingRouter;
import com.yandex.mapkit.directions.driving.DrivingSession;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.layers.ObjectEvent;
import com.yandex.mapkit.location.Location;
import com.yandex.mapkit.location.LocationListener;
import com.yandex.mapkit.location.LocationManager;
import com.yandex.mapkit.location.LocationStatus;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.map.PolylineMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import com.yandex.mapkit.user_location.UserLocationView;
import com.yandex.runtime.image.ImageProvider;
import com.yandex.runtime.network.NetworkError;
import com.yandex.runtime.network.RemoteError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tortetro.taxi_order.adapter_tarifs.Activity_adapter_tarifs;
import tortetro.taxi_order.adapter_tarifs.DataAdapter_Title2;
import tortetro.taxi_order.adapter_tarifs.Phone;
import tortetro.taxi_order.autocomplete_dadata.Book_dadata;
import tortetro.taxi_order.datetime.dialog_picker;
import tortetro.taxi_order.details_order.Activity_details;
import tortetro.taxi_order.dialog_reject_list.Activity_reject_list;
import tortetro.taxi_order.dialogs.Detali_order;
import tortetro.taxi_order.interfaces.OnSuggestionsListener;
import tortetro.taxi_order.paypost.CardActivity;
import tortetro.taxi_order.registration_user.UserRegister;
import tortetro.taxi_order.search_palace.Activity_palace;
import tortetro.taxi_order.utils.Wb;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WAKE_LOCK;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The fragment implements the map, location, routing and suggestion callbacks itself. The instance
 * kept in mContext therefore also serves as the route listener in Message_Route_map and as the
 * object listener of the user location layer.
 */
@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public class order_activity extends Fragment
        implements NavigationView.OnNavigationItemSelectedListener, UserLocationObjectListener, MapObjectTapListener,
        DrivingSession.DrivingRouteListener, OnSuggestionsListener, CameraListener {

    /**
     * Adapter attached to the tariff strip (R.id.pager_title). It is replaced every time the
     * tarifs list is refilled.
     */
    public static DataAdapter_Title2 adapter_t;
    /**
     * Pickup street line of the main panel. setForm(2), onSuggestionsReady and updateData copy it
     * into text_adres_title_from, so it is the source of the pickup address shown in the details
     * form.
     */
    public static TextView text_adres_title;
    public static TextView text_adres_cyti;
    public static TextView text_adres_title_from;
    public static TextView text_adres_cyti_from;
    public static TextView text_adres_title_to;
    public static TextView text_adres_cyti_to;
    public static TextView text_tarif_title;
    public static TextView title_name_nav;
    public static TextView textView_read_profil;
    /**
     * Title bar. Only forms 0 and 1 make it visible; every other form hides it.
     */
    static LinearLayout LinearLayout_Title;
    static FrameLayout FrameLayout_Bar_wait;
    static ProgressBar imgProgress;
    static ProgressBar progres_send;
    /**
     * The map shared by every handler. setForm(1), setForm(3) and Message_Route_map clear all of
     * its map objects, so markers and routes do not survive those steps.
     */
    public static MapView MapView_;
    /**
     * textMsg shows the wait time. Its visibility also acts as a signal: updateData's callback
     * gives b_t_create its ready text only while textMsg is visible.
     */
    public static TextView textUsername, textMsg, textMin, tarif_text, label_text_pay_id, line_time_1, line_time_2;
    /**
     * Pickup confirm button whose text tracks progress. url() empties it while a lookup runs,
     * updateData sets it to a single character when the address is in but no wait time is shown,
     * and to the ready text otherwise. Its click acts only when the text is longer than one
     * character.
     */
    static Button b_t_create;
    static ImageButton b_t_Back_First, b_t_myloc;
    public static ImageButton detalis;
    public static ImageButton oplata;
    /**
     * Session of the latest driving route request, kept static so it stays referenced while MapKit
     * computes the routes.
     */
    public static DrivingSession drivingSession;
    public static DrivingRouter drivingRouter;
    /**
     * Progress dialog for order creation. Each create path, the create button and both
     * bonus-dialog buttons, replaces it with a new instance.
     */
    public static Dialog dialog_progres;
    static Resources res;
    /**
     * Root view of the inflated layout. setForm and the static handlers find their panels through
     * it, so none of them may run before onCreateView assigns it.
     */
    public static View vv;
    /**
     * Car marker. It is created on the first valid car position; after that it is only moved, by
     * MarkerAnimation.
     */
    public static PlacemarkMapObject currentLocationMarker_car;
    /**
     * Pickup marker. It is added only while this field is null, so later pickup changes do not
     * move it.
     */
    public static PlacemarkMapObject currentLocationMarker_home;
    ImageButton b_t_add_coment;
    static PulseView pulseView;
    static ImageView order_b_icon_im;
    Button Button_call, Button_zakaz, zakaz_ocenka;
    public ImageButton Button_location;
    Button order_call_driver, order_create, order_cancel, order_cancel_2;
    private UserLocationLayer userLocationLayer;
    private LocationManager locationManager;
    MyLocation mLocation;
    FragmentTransaction transaction;
    /**
     * Gate read by the details, reject-list and clock handlers. While it is true, those handlers
     * drop their message and show nothing.
     */
    public static boolean boolean_check_http_open;
    LinearLayout view;
    /**
     * The live fragment, set in onCreateView. Static code uses it for getActivity() and passes it
     * as the route listener.
     */
    public static order_activity mContext;
    public static String req_lat, req_lon;
    /**
     * Web loader used for the reverse address lookup. updateData installs its result callback.
     * bool_stop is cleared before each load and set once a title with a house number is parsed.
     */
    public static Wb www;
    public static boolean move_position;
    static int color_black;
    ImageButton b_t_add_clock;
    /**
     * Turns a JSONArray of {text_details, doplata} objects into two parallel string lists, where
     * index i of each list comes from the same item. It then opens Activity_details with both
     * lists as extras.
     */
    static Handler Message_details = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!boolean_check_http_open) {
                List<String> list1 = new ArrayList<>();
                List<String> list2 = new ArrayList<>();
                // msg.obj must be a JSONArray. The add_details button sends a two-item array
                // parsed from a literal.
                JSONArray jsonArray = (JSONArray) msg.obj;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = null;
                    try {
                        item = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        list1.add(item.getString("text_details"));
                        list2.add(item.getString("doplata"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(Tools.activ_, Activity_details.class);
                intent.putStringArrayListExtra("list1", (ArrayList<String>) list1);
                intent.putStringArrayListExtra("list2", (ArrayList<String>) list2);
                Tools.activ_.startActivity(intent);

            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_reject_list = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!boolean_check_http_open) {
                List<String> list1 = new ArrayList<>();
                List<String> list2 = new ArrayList<>();
                JSONArray jsonArray = (JSONArray) msg.obj;
                if (jsonArray.length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Tools.activ_);
                    builder.setMessage("Отменить Заказ?").setCancelable(false).setPositiveButton("ДА",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Confirmed cancel, the same three steps as the order_cancel
                                    // button: post reject_order with an empty reason, return to
                                    // the order-details form 2, and stop the shared poll timer.
                                    RequestTask_Post.send_POST_2(Tools.id_order, "", "reject_order");
                                    order_activity.setForm(2, "");
                                    order_activity.Message_timer_cancel.sendMessage(order_activity.Message_timer_cancel.obtainMessage());
                                }
                            }).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = null;
                        try {
                            item = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            list1.add(item.getString("text_reject"));
                            list2.add(item.getString("id_reject"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent(Tools.activ_, Activity_reject_list.class);
                    intent.putStringArrayListExtra("list1", (ArrayList<String>) list1);
                    intent.putStringArrayListExtra("list2", (ArrayList<String>) list2);
                    Tools.activ_.startActivity(intent);
                }
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_clock = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!boolean_check_http_open) {
                String access = (String) msg.obj;
                if (access.equals("false")) {
                    dialog_picker.dialog_create(Tools.activ_);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Tools.activ_);
                    builder.setMessage("Вы можете заказать на текущее время!").setCancelable(false).setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            }
        }
    };
    /**
     * The one Timer shared by UpdateTimeTask (order poll) and UpdateTimeGPS (location retry). Both
     * places that schedule a task cancel the previous timer first, so at most one of the two tasks
     * runs.
     */
    static Timer timer;
    /**
     * Shows the order comment on the inf_comment1 label. Empty text shows the add prompt and makes
     * inf_comment2 visible. Longer text is cut to 9 characters plus "...": for example "Entrance
     * 3, floor 5" becomes "Entrance ...".
     */
    public static Handler Message_set_inf_text = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String info_text = (String) msg.obj;

            if (info_text.equals("")) {
                ((TextView) vv.findViewById(R.id.inf_comment1)).setText("Добавить");
                vv.findViewById(R.id.inf_comment2).setVisibility(View.VISIBLE);
            } else {
                if (info_text.length() > 9) {
                    ((TextView) vv.findViewById(R.id.inf_comment1)).setText(info_text.substring(0, 9) + "...");
                } else {
                    ((TextView) vv.findViewById(R.id.inf_comment1)).setText(info_text);
                }
                vv.findViewById(R.id.inf_comment2).setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Set true by the my-location button's single-fix callback. Once it is true, UpdateTimeGPS
     * stops pressing that button.
     */
    static Boolean first_start_register = false;
    /**
     * Marks that the next location fix should move the camera. Whichever consumer moves the camera
     * first clears it, so only one jump happens.
     */
    static Boolean first_start_my_loc = false;
    /**
     * While true, a finished camera move triggers an address lookup. onSuggestionsReady clears it;
     * the first unfinished camera move and the rating button set it again.
     */
    public static Boolean first_search_http_adres = true;

    /**
     * What-code of the debounced tariff request that Message_set_timer posts to mHandler.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Becomes true on the first camera change that is not finished. From then on
     * onSuggestionsReady no longer moves the camera.
     */
    static Boolean first_moved_map = false;
    /**
     * Tariffs shown in the strip. setForm(2) indexes into this list with selected_position, and
     * only when the list is not empty.
     */
    public static ArrayList<Phone> tarifs = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    public static Handler Message_set_car_moved = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Point point;
            // Equal coordinates, for example both 0, count as no car position, and nothing is
            // drawn.
            if (Tools.car_point_x != Tools.car_point_y) {
                if (currentLocationMarker_car == null) {
                    currentLocationMarker_car = MapView_.getMap().getMapObjects().addPlacemark(new Point(Tools.car_point_x, Tools.car_point_y), ImageProvider.fromResource(Tools.activ_, R.drawable.taxi_car_2));
                } else {
                    point = new Point(Tools.car_point_x, Tools.car_point_y);
                    MarkerAnimation.animateMarkerToGB(currentLocationMarker_car, point, new LatLngInterpolator.Spherical());
                }
                MapView_.getMap().move(
                        new CameraPosition(new Point(Tools.car_point_x, Tools.car_point_y), 17, 0.0f, 0.0f),
                        new Animation(Animation.Type.SMOOTH, 5),
                        null);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_set_im_Coordinate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            float img_x, img_y;
            // Empty coordinate strings become 0. The longitude check img_y > 0 below then keeps
            // the pickup marker off the map.
            if (!Tools.x_order_from.equals("")) img_x = Float.parseFloat(Tools.x_order_from);
            else img_x = 0;
            if (!Tools.y_order_from.equals("")) img_y = Float.parseFloat(Tools.y_order_from);
            else img_y = 0;
            if (img_y > 0) {
                if (currentLocationMarker_home == null) {
                    // The map is cleared only on the pass that first creates the pickup marker.
                    MapView_.getMap().getMapObjects().clear();
                    currentLocationMarker_home = MapView_.getMap().getMapObjects().addPlacemark(new Point(img_x, img_y));
                    currentLocationMarker_home.setOpacity(1);
                    currentLocationMarker_home.setIcon(ImageProvider.fromResource(Tools.activ_, R.drawable.home_point));
                }
            }

            if (Tools.car_point_x != Tools.car_point_y) {
                if (currentLocationMarker_car == null) {
                    currentLocationMarker_car = MapView_.getMap().getMapObjects().addPlacemark(new Point(Tools.car_point_x, Tools.car_point_y), ImageProvider.fromResource(Tools.activ_, R.drawable.taxi_car_2));
                } else {
                    Point point = new Point(Tools.car_point_x, Tools.car_point_y);
                    MarkerAnimation.animateMarkerToGB(currentLocationMarker_car, point, new LatLngInterpolator.Spherical());
                }
                // With a car on the map, the camera fits the box spanned by car and pickup, then
                // zooms out by 0.5 to leave a margin around both markers. Without a car it centres
                // on the pickup at zoom 16.
                BoundingBox boundingBox = new BoundingBox(new Point(Tools.car_point_x, Tools.car_point_y),
                        new Point(img_x, img_y));

                CameraPosition cameraPosition = MapView_.getMap().cameraPosition(boundingBox);
                MapView_.getMap().move(new CameraPosition(cameraPosition.getTarget(), (float) (cameraPosition.getZoom() - 0.5), 0.0f, 0.0f));
            } else {
                MapView_.getMap().move(new CameraPosition(new Point(img_x, img_y), 16, 0.0f, 0.0f));
            }
        }
    };
    /**
     * Stops whichever task the shared timer runs and drops the timer. When no timer is running it
     * does nothing.
     */
    public static Handler Message_timer_cancel = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_timer_get_info = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (timer != null) timer.cancel();
            timer = new Timer();
            timer.schedule(new UpdateTimeTask(), 0, 10000);
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_Route_map = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MapView_.getMap().getMapObjects().clear();
            float x_from, y_from, x_to, y_to;
            if (!Tools.x_order_from.equals("")) x_from = Float.parseFloat(Tools.x_order_from);
            else x_from = 0;
            if (!Tools.y_order_from.equals("")) y_from = Float.parseFloat(Tools.y_order_from);
            else y_from = 0;
            if (!Tools.x_order_to.equals("")) x_to = Float.parseFloat(Tools.x_order_to);
            else x_to = 0;
            if (!Tools.y_order_to.equals("")) y_to = Float.parseFloat(Tools.y_order_to);
            else y_to = 0;
            // Continues only when each point has a latitude that differs from its longitude, which
            // rules out a 0/0 from empty strings, and the two points differ on both axes. For
            // example, 55.7/37.6 to 55.8/37.5 passes, but a destination with the same latitude as
            // the pickup is skipped.
            if (x_from != y_from & x_to != y_to & x_from != x_to & y_from != y_to) {
                drivingRouter = DirectionsFactory.getInstance().createDrivingRouter();
                DrivingOptions options = new DrivingOptions();
                ArrayList<RequestPoint> points = new ArrayList<RequestPoint>();
                points.add(new RequestPoint(new Point(x_from, y_from), RequestPointType.WAYPOINT, null));
                points.add(new RequestPoint(new Point(x_to, y_to), RequestPointType.WAYPOINT, null));
                // Asks for one alternative; onDrivingRoutes still draws every route in the result.
                options.setAlternativeCount(1);
                drivingSession = drivingRouter.requestRoutes(points, options, mContext);
            }
        }
    };
    /**
     * Index of the chosen tariff in tarifs. It is passed to Activity_adapter_tarifs and read by
     * setForm(2).
     */
    public static int selected_position = 0;
    /**
     * Zoom for the next car-search camera move. setForm(3) lowers it by one on each qualifying
     * pass, so the camera moves only while it is 16, 15 or 14.
     */
    static int default_zoom = 16;
    /**
     * Opens CardActivity for card registration, passing a title as NAME and the string "1" as
     * COST.
     */
    public static Handler Message_open_pay_register = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(vv.getContext(), CardActivity.class);
            intent.putExtra("NAME", "Регистрация карты");
            intent.putExtra("COST", "1");
            Tools.activ_.startActivity(intent);
        }
    };
    /**
     * Opens the UserRegister screen. onCreateView and the create button send this when no client
     * phone is saved.
     */
    public static Handler Message_open_user_register = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(vv.getContext(), UserRegister.class);
            Tools.activ_.startActivity(intent);
        }
    };

    @SuppressLint("HandlerLeak")
    public static Handler Message_set_timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            Message message = mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, "");
            mHandler.sendMessageDelayed(message, 400);
        }
    };
    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                Message_get_nearest_adres.sendMessage(Message_get_nearest_adres.obtainMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_dialog_toast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(Tools.activ_, (String) msg.obj, Toast.LENGTH_LONG).show();
            if (((String) msg.obj).equals("Вы зарегистрированы!")) {
                if (timer != null) timer.cancel();
                timer = new Timer();
                timer.schedule(new UpdateTimeGPS(), 0, 3000);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_dialog_bonus = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Dialog_bonus_Message((String) msg.obj);
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_get_nearest_adres = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RequestTask.sendGet_2("get_geo_tarif_list?", "from_lat=" + Tools.x_search + "&from_lon=" + Tools.y_search, "geo_tarif_list", false, null);
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_search_inprogres = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            move_position = false;
            textMsg.setVisibility(View.INVISIBLE);
            textMin.setVisibility(View.INVISIBLE);
            imgProgress.getIndeterminateDrawable().setColorFilter(Tools.activ_.getResources().getColor(R.color.common_google_signin_btn_text_dark_default), Mode.SRC_IN);
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_set_inprogres = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                move_position = false;
                textMsg.setVisibility(View.VISIBLE);
                textMsg.setText(Tools.timer_order);
                textMin.setVisibility(View.VISIBLE);
                textMin.setText("мин");
                imgProgress.getIndeterminateDrawable().setColorFilter(Color.BLACK, Mode.SRC_IN);
                if (b_t_create.getText().toString().length() == 1) {
                    b_t_create.setText("Далее");
                    progres_send.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_off_inprogres = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            move_position = false;
            textMsg.setVisibility(View.INVISIBLE);
            textMin.setVisibility(View.INVISIBLE);
            imgProgress.getIndeterminateDrawable().setColorFilter(Color.TRANSPARENT, Mode.SRC_IN);
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_dialog_adres_set = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The wait-time display is refreshed first, so it changes even when the parsing below
            // fails.
            Message msinp = Message_set_inprogres.obtainMessage();
            Message_set_inprogres.sendMessage(msinp);
            String obr_text = (String) msg.obj;
            try {
                JSONObject jsonObj = new JSONObject(obr_text);
                if (jsonObj.getString("info").equals("OK")) {
                    JSONObject jsonObj_2 = new JSONObject(jsonObj.getString("result"));
                    JSONArray geobjects = jsonObj_2.getJSONArray("geobjects");
                    for (int i = 0; i < geobjects.length(); i++) {
                        String f_type = geobjects.getJSONObject(i).getString("type");
                        if (!f_type.equals("public_only") && !f_type.equals("gps_select")) {
                            String f_label = geobjects.getJSONObject(i).getString("label");
                            String f_city = geobjects.getJSONObject(i).optJSONObject("address").getString("city");
                            String f_street = geobjects.getJSONObject(i).optJSONObject("address").getString("street");
                            String f_house = geobjects.getJSONObject(i).optJSONObject("address").getString("house");
                            String f_addressline = geobjects.getJSONObject(i).optJSONObject("address").getString("addressline");
                            try {
                                String f_lat = geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
                            } catch (Exception e) {
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }
                            try {
                                String f_lon = geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
                            } catch (Exception e) {
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }
                            text_adres_title.setText(f_street + ", " + f_house);
                            text_adres_cyti.setText(f_city);
                        } else {
                            if (b_t_Back_First.getVisibility() == View.GONE) {
                                Tools.from_city = geobjects.getJSONObject(i).optJSONObject("address").getString("city");
                                Tools.from_street = geobjects.getJSONObject(i).optJSONObject("address").getString("street");
                                Tools.from_house = geobjects.getJSONObject(i).optJSONObject("address").getString("house");
                                textMsg.setText(geobjects.getJSONObject(i).optJSONObject("address").getString("wait_time"));
                                if (Tools.from_house.length() > 0) {
                                    text_adres_title.setText(Tools.from_street + ", " + Tools.from_house);
                                    text_adres_title_from.setText(Tools.from_street + ", " + Tools.from_house);

                                } else {
                                    text_adres_title.setText(Tools.from_street);
                                    text_adres_title_from.setText(Tools.from_street);
                                }
                                text_adres_cyti.setText(Tools.from_city);
                                text_adres_cyti_from.setText(Tools.from_city);
                                Tools.x_order_from = geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
                                Tools.y_order_from = geobjects.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");

                                float lat = 0;
                                if (!Tools.x_order_from.equals(""))
                                    lat = Float.parseFloat(Tools.x_order_from);

                                float lon = 0;
                                if (!Tools.y_order_from.equals(""))
                                    lon = Float.parseFloat(Tools.y_order_from);

                            }
                        }
                    }
                    // load list taris
                    JSONArray list_tarif = jsonObj_2.getJSONArray("list_tarif");
                    // The list is cleared before the refill, so old and new tariffs never mix. A
                    // JSONException partway through leaves only the entries parsed so far.
                    tarifs.clear();
                    for (int i = 0; i < list_tarif.length(); i++) {
                        tarifs.add(new Phone(list_tarif.getJSONObject(i).getString("tariff_id"), list_tarif.getJSONObject(i).getString("tariff_name"), list_tarif.getJSONObject(i).getString("auto_info"), list_tarif.getJSONObject(i).getString("tariff_info"), "10 мин", R.drawable.auto_1, fromBase64(Tools.activ_.getResources().getString(R.string.str2))));
                        RecyclerView recyclerView = (RecyclerView) vv.findViewById(R.id.pager_title);
                        adapter_t = new DataAdapter_Title2(order_activity.mContext.getActivity(), tarifs);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(order_activity.mContext.getActivity());
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter_t);
                    }
                }
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_dialog_geo_tarif = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Tools.form_set_curent == 0) {
                setForm(1, "");
            }
            String obr_text = (String) msg.obj;
            try {
                JSONObject jsonObj = new JSONObject(obr_text);
                if (jsonObj.getString("info").equals("OK")) {
                    JSONObject jsonObj_2 = new JSONObject(jsonObj.getString("result"));
                    // load list taris
                    JSONArray list_tarif = jsonObj_2.getJSONArray("list_tarif");
                    tarifs.clear();
                    // The adapter is rebuilt on every pass; the one attached on the last pass
                    // covers every parsed tariff.
                    for (int i = 0; i < list_tarif.length(); i++) {
                        tarifs.add(new Phone(list_tarif.getJSONObject(i).getString("tariff_id"), list_tarif.getJSONObject(i).getString("tariff_name"), list_tarif.getJSONObject(i).getString("auto_info"), list_tarif.getJSONObject(i).getString("tariff_info"), list_tarif.getJSONObject(i).getString("timer_info"), R.drawable.auto_1, fromBase64(list_tarif.getJSONObject(i).getString("foto_tarif"))));
                        RecyclerView recyclerView = (RecyclerView) vv.findViewById(R.id.pager_title);
                        adapter_t = new DataAdapter_Title2(order_activity.mContext.getActivity(), tarifs);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(order_activity.mContext.getActivity());
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter_t);
                    }
                    // Stored before Message_set_inprogres is sent, because that handler copies
                    // Tools.timer_order into textMsg.
                    Tools.timer_order = jsonObj_2.getString("timer_order");

                    Message msinp = Message_set_inprogres.obtainMessage();
                    Message_set_inprogres.sendMessage(msinp);
                }

            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_save_adres_tools = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Tools.saveText(Tools.activ_, "from_city", Tools.from_city);
            Tools.saveText(Tools.activ_, "from_street", Tools.from_street);
            Tools.saveText(Tools.activ_, "from_house", Tools.from_house);
        }
    };
    @SuppressLint("HandlerLeak")
    public static Handler Message_clear_adres_tools = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Tools.saveText(Tools.activ_, "from_city", "");
            Tools.saveText(Tools.activ_, "from_street", "");
            Tools.saveText(Tools.activ_, "from_house", "");
        }
    };
    /**
     * True while a marker animation loop is posting frames. A new target that arrives during a
     * loop is queued instead of starting a second loop.
     */
    public static Boolean handler_bool = false;
    /**
     * Latest target given to the animation, 0/0 before the first. After an interrupted leg the
     * loop restarts toward this point.
     */
    public static Point finalPosition_last = new Point(0, 0);
    /**
     * Set when a new target arrives mid-animation. The running loop then snaps to its own end and
     * chains a new leg toward finalPosition_last.
     */
    public static Boolean handler_crah = false;

    /**
     * Moves a placemark toward a target over 10 seconds with ease-in-out timing, running at most
     * one loop at a time.
     */
    public static class MarkerAnimation {


        /**
         * If a loop is running and the target differs from the last one in both coordinates, it
         * queues the target and returns. Otherwise, if no loop runs, it starts one from the
         * marker's current spot. A target that shares a latitude or longitude with the last one
         * while a loop runs is dropped.
         */
        public static void animateMarkerToGB(final PlacemarkMapObject marker, final Point finalPosition, final LatLngInterpolator latLngInterpolator) {


            // The 0/0 check skips queuing until a first target is known.
            if (finalPosition_last.getLongitude() != 0 && finalPosition_last.getLatitude() != 0) {
                if (finalPosition_last.getLatitude() == finalPosition.getLatitude() || finalPosition_last.getLongitude() == finalPosition.getLongitude()) {
                } else {
                    if (handler_bool.equals(true)) {
                        finalPosition_last = finalPosition;
                        handler_crah = true;
                        return;
                    }
                }
            }
            if (handler_bool.equals(false)) {
                finalPosition_last = finalPosition;
                final Point startPosition = marker.getGeometry();
                final Handler handler = new Handler();
                final long start = SystemClock.uptimeMillis();
                final Interpolator interpolator = new AccelerateDecelerateInterpolator();
                // Length of one leg. Frames are posted every 16 ms, about 625 frames for 10000 ms.
                final float durationInMs = 10000;
                // The heading is set once per leg, from the start to the target, as a bearing of 0
                // to 360 degrees from computeAngleCourse.
                marker.setDirection(
                        (float) computeAngleCourse(marker.getGeometry().getLatitude(), marker.getGeometry().getLongitude(), finalPosition.getLatitude(), finalPosition.getLongitude())
                );
                handler.post(new Runnable() {
                    long elapsed;
                    float t;
                    float v;

                    @Override
                    public void run() {

                        elapsed = SystemClock.uptimeMillis() - start;
                        // t is the linear fraction of elapsed time, for example 2500 ms gives
                        // 0.25. The interpolator bends it into v for ease-in-out.
                        t = elapsed / durationInMs;
                        v = interpolator.getInterpolation(t);

                        // A queued target forces t and v to 1. That frame puts the marker on its
                        // current target and the loop ends.
                        if (handler_crah.equals(true)) {
                            t = 1;
                            v = 1;
                        }

                        marker.setGeometry(latLngInterpolator.interpolate(v, startPosition, finalPosition));
                        // handler_bool stays true while frames remain and is reset only on the
                        // final frame.
                        if (t < 1) {
                            handler_bool = true;
                            handler.postDelayed(this, 16);
                        } else {
                            // After an interrupted leg, both flags are cleared first so the
                            // chained call passes its idle check and starts toward the queued
                            // target.
                            if (handler_crah.equals(true)) {
                                handler_crah = false;
                                handler_bool = false;
                                animateMarkerToGB(marker, finalPosition_last, new LatLngInterpolator.Spherical());
                            }
                            handler_crah = false;
                            handler_bool = false;
                        }
                    }
                });
            }

        }


    }

    /**
     * Maps a fraction from 0 to 1 to a point between a and b.
     */
    public interface LatLngInterpolator {
        Point interpolate(float fraction, Point a, Point b);

        /**
         * Interpolates along the great circle, so long legs follow the sphere rather than a
         * straight latitude/longitude line.
         */
        class Spherical implements LatLngInterpolator {
            @Override
            public Point interpolate(float fraction, Point from, Point to) {
                double fromLat = Math.toRadians(from.getLatitude());
                double fromLng = Math.toRadians(from.getLongitude());
                double toLat = Math.toRadians(to.getLatitude());
                double toLng = Math.toRadians(to.getLongitude());
                double cosFromLat = Math.cos(fromLat);
                double cosToLat = Math.cos(toLat);

                // Central angle in radians. When sinAngle is below 1E-6 the points coincide or are
                // antipodal, and the weights below would divide by nearly zero, so the start point
                // is returned.
                double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
                double sinAngle = Math.sin(angle);
                if (sinAngle < 1E-6) {
                    return from;
                }
                // Spherical weights: fraction 0 gives a=1, b=0 (the start) and fraction 1 gives
                // a=0, b=1 (the end). The weighted unit vectors are added and converted back to
                // degrees.
                double a = Math.sin((1 - fraction) * angle) / sinAngle;
                double b = Math.sin(fraction * angle) / sinAngle;

                double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
                double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
                double z = a * Math.sin(fromLat) + b * Math.sin(toLat);
                double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
                double lng = Math.atan2(y, x);
                return new Point(Math.toDegrees(lat), Math.toDegrees(lng));
            }

            /**
             * Central angle between two points given in radians. For example, two equator points 1
             * degree apart give about 0.01745 rad.
             */
            private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
                // Haversine's formula
                double dLat = fromLat - toLat;
                double dLng = fromLng - toLng;
                double h = Math.pow(Math.sin(dLat / 2), 2) +
                        Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(dLng / 2), 2);
                return 2 * Math.asin(Math.sqrt(h));
            }
        }
    }


    /**
     * Builds the screen and restores state. It inflates the layout, stores this fragment and its
     * activity in static fields, and wires the drawer header, panels and buttons. It then sets up
     * MapKit's location layer and camera listener, and picks the starting form from the saved
     * order id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_main, null);
        // mContext and Tools.activ_ must be set before any handler or setForm runs, because those
        // reach the activity only through these fields.
        mContext = this;
        res = getResources();
        Tools.activ_ = mContext.getActivity();

        NavigationView navigationView = (NavigationView) v.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        textUsername = (TextView) headerView.findViewById(R.id.title_name_nav);
        String name_driver = Tools.loadText(Tools.activ_, "name_title");
        // An empty saved name shows the placeholder text.
        if (name_driver.equals("")) {
            textUsername.setText("...");
        } else {
            textUsername.setText(name_driver);
        }
        ImageView img_view = (ImageView) headerView.findViewById(R.id.imageView_menu);
        img_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = (DrawerLayout) vv.findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(Tools.activ_, profil_activity.class);
                intent.putExtra("telefon_prof", Tools.loadText(Tools.activ_, "client_phone"));
                intent.putExtra("name_prof", Tools.loadText(Tools.activ_, "name_title"));
                intent.putExtra("email_prof", Tools.loadText(Tools.activ_, "client_email"));
                intent.putExtra("foto_prof", Tools.loadText(Tools.activ_, "client_foto"));
                Tools.activ_.startActivity(intent);
            }
        });
        // Only a saved photo replaces the menu image; an empty value keeps the layout's default.
        if (Tools.loadText(Tools.activ_, "client_foto").equals("")) {
        } else {
            img_view.setImageBitmap(profil_activity.fromBase64(Tools.loadText(Tools.activ_, "client_foto"), 2));
        }

        headerView.findViewById(R.id.textView_read_profil).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = (DrawerLayout) vv.findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(Tools.activ_, profil_activity.class);
                intent.putExtra("telefon_prof", Tools.loadText(Tools.activ_, "client_phone"));
                intent.putExtra("name_prof", Tools.loadText(Tools.activ_, "name_title"));
                intent.putExtra("email_prof", Tools.loadText(Tools.activ_, "client_email"));
                intent.putExtra("foto_prof", Tools.loadText(Tools.activ_, "client_foto"));
                Tools.activ_.startActivity(intent);
            }
        });
        text_adres_title = (TextView) v.findViewById(R.id.text_adres_title);
        text_adres_cyti = (TextView) v.findViewById(R.id.text_adres_cyti);
        text_adres_title_from = (TextView) v.findViewById(R.id.text_adres_title2);
        text_adres_cyti_from = (TextView) v.findViewById(R.id.text_adres_cyti2);
        text_adres_title_to = (TextView) v.findViewById(R.id.text_adres_title23);
        text_adres_cyti_to = (TextView) v.findViewById(R.id.text_adres_cyti23);
        LinearLayout_Title = (LinearLayout) v.findViewById(R.id.LinearLayout_Title);
        FrameLayout_Bar_wait = (FrameLayout) v.findViewById(R.id.FrameLayout_12);
        textMsg = (TextView) v.findViewById(R.id.textMsg);
        textMin = (TextView) v.findViewById(R.id.textMin);
        label_text_pay_id = (TextView) v.findViewById(R.id.line_cash);
        line_time_1 = (TextView) v.findViewById(R.id.line_time_1);
        line_time_2 = (TextView) v.findViewById(R.id.line_time_2);
        tarif_text = (TextView) v.findViewById(R.id.tarif_text);
        MapView_ = (MapView) v.findViewById(R.id.mapview_adres1_ya);
        MapView_.getMap().setRotateGesturesEnabled(true);
        locationManager = MapKitFactory.getInstance().createLocationManager();
        userLocationLayer = MapKitFactory.getInstance().createUserLocationLayer(MapView_.getMapWindow());
        // The user location layer stays hidden. The camera is moved by the my-location button and
        // the MyLocation callback instead.
        userLocationLayer.setVisible(false);
        userLocationLayer.setHeadingEnabled(true);
        userLocationLayer.setObjectListener(this);
        listeners = this;
        // Camera changes drive the address lookup through onCameraPositionChanged.
        MapView_.getMap().addCameraListener(this);
        imgProgress = (ProgressBar) v.findViewById(R.id.imgProgress);
        progres_send = (ProgressBar) v.findViewById(R.id.progressBar_send);
        order_b_icon_im = (ImageView) v.findViewById(R.id.order_b_icon_im);
        textMin.setText("");
        textMsg.setText("");
        color_black = getResources().getColor(R.color.common_google_signin_btn_text_light);
        pulseView = (PulseView) v.findViewById(R.id.pv);
        pulseView.setVisibility(View.VISIBLE);
        // The pulse plays until the first setForm call hides it.
        pulseView.startPulse();
        zakaz_ocenka = (Button) v.findViewById(R.id.zakaz_ocenka);
        // Finishes rating. It sends the star count as a whole number (3.5 stars becomes 3), clears
        // the saved and in-memory order and driver ids, and returns to form 1 with the address
        // lookup enabled again.
        zakaz_ocenka.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingBar ratingBar = (RatingBar) vv.findViewById(R.id.ratingBar);
                int rat = (int) ratingBar.getRating();
                RequestTask_Post.send_POST_2(Tools.id_order, Integer.toString(rat), "set_order_rating");
                Tools.saveText(Tools.activ_, "id_order", "");
                Tools.id_order = "";
                Tools.driver_id = "";
                setForm(1, "");
                first_search_http_adres = true;
            }
        });
        order_call_driver = (Button) v.findViewById(R.id.buttonCall_dr);
        order_call_driver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Tools.activ_);
                builder.setMessage("Связаться с водителем?").setCancelable(false).setPositiveButton("ДА",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Dials Tools.driver_tel directly with ACTION_CALL, which needs
                                // the CALL_PHONE permission requested in
                                // requestMultiplePermissions.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Tools.driver_tel));
                                startActivity(intent);
                            }
                        }).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
                builder.create().show();
            }
        });
        order_cancel = (Button) v.findViewById(R.id.buttonCancel);
        // Cancels without a reason: it posts reject_order, returns to form 2 and stops the poll
        // timer.
        order_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestTask_Post.send_POST_2(Tools.id_order, "", "reject_order");
                order_activity.setForm(2, "");
                Message_timer_cancel.sendMessage(Message_timer_cancel.obtainMessage());
            }
        });
        order_cancel_2 = (Button) v.findViewById(R.id.buttonCancel_2);
        // Requests the list of reject reasons for this order and phone instead of cancelling at
        // once.
        order_cancel_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestTask.sendGet_2("get_list_reject?", "id_order=" + Tools.id_order + "&telefon=" + Tools.client_phone, "get_list_reject", true, Tools.activ_);
            }
        });
        order_create = (Button) v.findViewById(R.id.buttonSend_Driver);
        // With no saved phone, it opens registration and the form stays at 1. Otherwise it
        // switches to car search, resets the porch and the real coordinates, shows a progress
        // dialog and posts create_order.
        order_create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.client_phone.equals("")) {
                    Message_open_user_register.sendMessage(Message_open_user_register.obtainMessage());
                    setForm(1, "");
                } else {
                    setForm(3, "Идет поиск ближайшего автомобиля");
                    Tools.from_porch = "";
                    Tools.real_lat = "0";
                    Tools.real_lon = "0";
                    dialog_progres = createProgressDialog(Tools.activ_, "Создание заказа");
                    dialog_progres.show();
                    RequestTask_Post.send_POST_2("1", "", "create_order");
                }
            }
        });
        b_t_create = (Button) v.findViewById(R.id.buttonSend);
        // Does nothing while the text is empty or the one-character placeholder.
        b_t_create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b_t_create.getText().toString().length() > 1) {
                    setForm(2, "");
                }

            }
        });
        LinearLayout l_b_tarif = (LinearLayout) v.findViewById(R.id.liner_button_tarif);
        // Opens the tariff list with the current selected_position as int_value.
        l_b_tarif.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(order_activity.mContext.getActivity(), Activity_adapter_tarifs.class);
                intent.putExtra("int_value", selected_position);
                mContext.startActivity(intent);

            }
        });
        RelativeLayout boot1_view = (RelativeLayout) v.findViewById(R.id.bootT2);
        // Each of the three address rows opens Activity_palace with int_form set to the same value
        // as Tools.tip_search_adres: 0, 1 and 2 in turn.
        boot1_view.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(v.getContext(), Activity_palace.class);
                Tools.tip_search_adres = 0;
                intent.putExtra("int_form", 0);
                startActivity(intent);
            }
        });
        RelativeLayout boot2_view = (RelativeLayout) v.findViewById(R.id.bootT2_);
        boot2_view.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                Tools.tip_search_adres = 1;
                Intent intent = new Intent(v.getContext(), Activity_palace.class);
                intent.putExtra("int_form", 1);
                startActivity(intent);
            }
        });
        LinearLayout boot3_view = (LinearLayout) v.findViewById(R.id.bootT3_3);
        boot3_view.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(v.getContext(), Activity_palace.class);
                Tools.tip_search_adres = 2;
                intent.putExtra("int_form", 2);
                startActivity(intent);
            }
        });
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = (DrawerLayout) vv.findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.START);
            }
        });
        b_t_Back_First = (ImageButton) v.findViewById(R.id.myBack_First);
        b_t_Back_First.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setForm(1, "");
            }
        });
        b_t_myloc = (ImageButton) v.findViewById(R.id.myLoc);
        // Requests one MapKit location fix. The callback sets first_start_register, which stops
        // UpdateTimeGPS, and moves the camera to the fix at zoom 16 with a zero-length animation.
        b_t_myloc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocation = new MyLocation(v.getContext());
                first_start_my_loc = true;
                LocationManager myLocationManager = MapKitFactory.getInstance().createLocationManager();
                myLocationManager.requestSingleUpdate(new LocationListener() {
                    @Override
                    public void onLocationUpdated(@NonNull Location location) {
                        Log.d("TagCheck", "LocationUpdated " + location.getPosition().getLongitude());
                        Log.d("TagCheck", "LocationUpdated " + location.getPosition().getLatitude());
                        first_start_my_loc = false;
                        first_start_register = true;
                        MapView_.getMap().move(
                                new CameraPosition(new Point(location.getPosition().getLatitude(), location.getPosition().getLongitude()), 16, 0.0f, 0.0f),
                                new Animation(Animation.Type.SMOOTH, 0),
                                null);
                    }

                    @Override
                    public void onLocationStatusUpdated(@NonNull LocationStatus status) {
                    }
                });

            }
        });
        b_t_add_clock = (ImageButton) v.findViewById(R.id.b_t_add_clock);
        // Requests the clock-time check; Message_clock acts on the access flag that comes back.
        b_t_add_clock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestTask.sendGet_2("get_clock_time", "", "clock", true, Tools.activ_);
            }
        });
        oplata = (ImageButton) v.findViewById(R.id.oplata);
        oplata.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RequestTask.sendGet_2("get_list_pay?", "telefon=" + Tools.client_phone, "get_list_pay", true, Tools.activ_);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        detalis = (ImageButton) v.findViewById(R.id.add_details);
        detalis.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the details list from a fixed two-entry JSON literal and hands the array
                // to Message_details.
                JSONArray list_det = null;
                JSONObject jsonOb = null;
                try {
                    jsonOb = new JSONObject("{\"list_details\":[{\"text_details\":\"Багаж\", \"doplata\":\"10\"},{\"text_details\":\"Буксировка\", \"doplata\":\"\"}]}");
                    list_det = jsonOb.getJSONArray("list_details");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Message message = Message_details.obtainMessage();
                message.obj = list_det;

                Message_details.sendMessage(message);
            }
        });
        b_t_add_coment = (ImageButton) v.findViewById(R.id.add_comment);
        b_t_add_coment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows the add prompt when no comment exists, so only a real comment is
                // passed on as the inf extra.
                String info_txt = "";
                if (((TextView) vv.findViewById(R.id.inf_comment1)).getText().equals("Добавить")) {
                    info_txt = "";
                } else {
                    info_txt = Tools.additional_options;
                }
                Intent intent = new Intent(order_activity.mContext.getActivity(), Comment_activity.class);
                intent.putExtra("inf", info_txt);
                mContext.startActivity(intent);

            }
        });
        vv = v;
        // Wb is created after vv is set because it takes vv's context. get_adress_point and
        // updateData use it.
        www = new Wb(vv.getContext());
        Tools.id_order = Tools.loadText(Tools.activ_, "id_order");
        Tools.client_phone = Tools.loadText(Tools.activ_, "client_phone");
        Tools.pay_order_id = Tools.loadText(Tools.activ_, "pay_order_id");
        // With no saved order, it installs the lookup callback, opens either registration (no
        // phone) or image_runing, lands on form 1, and asks MyLocation for a first fix that
        // centres the camera at zoom 17. With a saved order, it resumes in the car-search form and
        // restarts the 10-second order poll.
        if (Tools.id_order.equals("")) {
            updateData();
            first_search_http_adres = true;
            if (Tools.client_phone.equals("")) {
                Message_open_user_register.sendMessage(Message_open_user_register.obtainMessage());
                setForm(1, "");
            } else {
                Intent intent = new Intent(Tools.activ_, image_runing.class);
                Tools.activ_.startActivity(intent);
                setForm(1, "");
            }
            mLocation = new MyLocation(vv.getContext());
            first_start_my_loc = true;
            mLocation.getLocation(vv.getContext(), new MyLocation.LocationResult() {
                @Override
                public void gotLocation(android.location.Location location) {
                    if (first_start_my_loc.equals(true)) {
                        first_start_my_loc = false;
                        MapView_.getMap().move(
                                new CameraPosition(new Point(location.getLatitude(), location.getLongitude()), 17, 0.0f, 0.0f));
                    }
                }
            });
        } else {
            setForm(3, "Поиск");
            Message_timer_get_info.sendMessage(Message_timer_get_info.obtainMessage());

        }
        // Asks for all seven permissions in one request, with request code 0.
        requestMultiplePermissions();
        TextView text_driver_detali = (TextView) vv.findViewById(R.id.text_driver_detali);
        text_driver_detali.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Detali_order.dialog_create(Tools.activ_);
            }
        });

        return v;
    }

    /**
     * Only builds the dialog; callers call show().
     */
    public static Dialog createProgressDialog(final Context mContext, String message) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage(message);
        return dialog;
    }


    public void requestMultiplePermissions() {
        ActivityCompat.requestPermissions(Tools.activ_,
                new String[]{
                        ACCESS_COARSE_LOCATION,
                        WAKE_LOCK,
                        ACCESS_FINE_LOCATION,
                        CALL_PHONE,
                        CAMERA,
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE
                },
                0);
    }

    /**
     * Takes the first suggestion as the pickup. City and coordinates go to Tools and the title
     * rows are copied into the from-labels. Until the map has first moved, the camera jumps there:
     * zoom 17 on the first location pass, the current zoom otherwise.
     */
    @Override
    public void onSuggestionsReady(List<Book_dadata> list, List<String> htmllist) {
        // An empty list changes nothing.
        if (list.size() > 0) {
            Message msinp = Message_set_inprogres.obtainMessage();
            Message_set_inprogres.sendMessage(msinp);
            text_adres_cyti.setText(list.get(0).getCity_label());
            Tools.from_city = list.get(0).getCity_label();
            Tools.x_order_from = list.get(0).getObj_lat();
            Tools.y_order_from = list.get(0).getObj_lon();
            text_adres_title_from.setText(text_adres_title.getText());
            text_adres_cyti_from.setText(text_adres_cyti.getText());
            if (!first_moved_map) {
                // Clearing the flag keeps the camera move below from starting another lookup.
                first_search_http_adres = false;
                float lat = 0;
                if (!Tools.x_order_from.equals("")) lat = Float.parseFloat(Tools.x_order_from);

                float lon = 0;
                if (!Tools.y_order_from.equals("")) lon = Float.parseFloat(Tools.y_order_from);

                if (first_start_my_loc.equals(true)) {
                    first_start_my_loc = false;
                    MapView_.getMap().move(
                            new CameraPosition(new Point(lat, lon), 17, 0.0f, 0.0f));
                } else {
                    MapView_.getMap().move(
                            new CameraPosition(new Point(lat, lon), MapView_.getMap().getCameraPosition().getZoom(), 0, 0));

                }
            }
        }
    }

    @Override
    public void onError(String s) {

    }

    /**
     * Counts how many times c occurs; an empty string gives 0.
     */
    public static int countChar(String str, char c) {
        int count = 0;

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c)
                count++;
        }
        return count;
    }

    /**
     * Index of the n-th occurrence of c, counting from 1. For example, n=2 with ',' in "a,b,c"
     * gives 3. It returns 0 when there are fewer than n occurrences.
     */
    public static int indexOfNthChar(String str, int n, char c) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c)
                count++;
            if (count == n) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Besides building the lookup URL (longitude before latitude, with brackets and comma
     * percent-encoded), it puts the send button into its busy state: progress shown and text
     * emptied.
     */
    public static String url(String lat, String lon) {
        progres_send.setVisibility(View.VISIBLE);
        b_t_create.setText("");
        return Tools.MAPS_URL + "?whatshere%5Bpoint%5D=" + lon + "%2C" + lat;
    }

    /**
     * Starts an address lookup for one point. It reinstalls the page callback, loads the lookup
     * page, stores the point in Tools.x_search and Tools.y_search, and schedules the debounced
     * tariff request. x is the latitude and y the longitude.
     */
    private static void get_adress_point(Double x, Double y) {
        try {
            updateData();
            www.bool_stop = false;
            www.loadUrl(url(Double.toString(x), Double.toString(y)));
            Tools.x_search = Double.toString(x);
            Tools.y_search = Double.toString(y);
            Message_set_timer.sendMessage(Message_set_timer.obtainMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the strip with three fixed sample tariffs whose images come from string resources.
     */
    public void load_tarifs(String this_tarif) {
        tarifs.clear();
        tarifs.add(new Phone("1", "ViP", "Mersedes-Benz S-Класса, BMW 7 серии", "500 р + 40 р/км Минимум 1000 р", "10 мин", R.drawable.auto_1, fromBase64(getResources().getString(R.string.str))));
        tarifs.add(new Phone("2", "Comfort", "AUDI-Benz S-Класса, BMW 7 серии", "500 р + 40 р/км Минимум 1000 р", "предзаказ", R.drawable.auto_2, fromBase64(getResources().getString(R.string.str2))));
        tarifs.add(new Phone("3", "Standart", "VOLVO-Benz S-Класса, BMW 7 серии", "500 р + 40 р/км Минимум 1000 р", "15 мин", R.drawable.auto_3, fromBase64(getResources().getString(R.string.str))));
        RecyclerView recyclerView = (RecyclerView) vv.findViewById(R.id.pager_title);
        adapter_t = new DataAdapter_Title2(order_activity.mContext.getActivity(), tarifs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(order_activity.mContext.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter_t);
    }

    /**
     * Empties tarifs and attaches a fresh adapter, so the strip shows no tariffs.
     */
    public static void set_tarifs_null() {
        tarifs.clear();
        RecyclerView recyclerView = (RecyclerView) vv.findViewById(R.id.pager_title);
        adapter_t = new DataAdapter_Title2(order_activity.mContext.getActivity(), tarifs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(order_activity.mContext.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter_t);
    }

    /**
     * Fills the driver panel. A plate longer than six characters is split after the sixth, for
     * example "A123BC77" becomes "A123BC" and region "77". A shorter plate is shown whole with
     * "__" as the region.
     */
    public static void set_info_driver(String name_driver, String car, String number) {
        ((TextView) vv.findViewById(R.id.text_title_driver)).setText(name_driver);
        ((TextView) vv.findViewById(R.id.text_title_avto)).setText(car);
        if (number.length() > 6) {
            String s2 = number.substring(0, 6);
            String s = number.substring(6, number.length());
            ((TextView) vv.findViewById(R.id.nomer_avto)).setText(s2);
            ((TextView) vv.findViewById(R.id.region)).setText(s);
        } else {
            ((TextView) vv.findViewById(R.id.nomer_avto)).setText(number);
            ((TextView) vv.findViewById(R.id.region)).setText("__");
        }

    }

    /**
     * Switches the bottom panels. The forms are: 0, dialog with a retry of the lookup; 1, pickup
     * choice on a movable map; 2, order details with the map locked; 3, car search with the pulse;
     * 4, dialog whose button returns to form 2; 5, driver panel with call and cancel; 6, driver
     * panel without them; 7, rating with the trip cost. Each branch sets all six panels itself, so
     * no panel from the earlier form stays shown.
     */
    public static void setForm(int i, String stext) {
        // The pulse is hidden up front; only form 3 shows it again.
        pulseView.setVisibility(View.INVISIBLE);
        // Checked on every form switch, so a disabled location setting raises the prompt on each
        // call.
        if (MainActivity.isGeoDisabled() == true) {
            buildAlertMessageNoLocationService(false);
        }

        // Recorded before the branches. onCameraPositionChanged reads it to skip lookups in forms
        // 2 and 3, and Message_dialog_geo_tarif reads it to leave form 0.
        Tools.form_set_curent = i;
        if (i == 0) {
            /* ==== Form_dialogs  */
            LinearLayout Linear_1 = (LinearLayout) vv.findViewById(R.id.bootT);
            Linear_1.setVisibility(View.GONE);

            LinearLayout Linear_add_info = (LinearLayout) vv.findViewById(R.id.bootT_);
            Linear_add_info.setVisibility(View.GONE);

            LinearLayout Linear_add_3 = (LinearLayout) vv.findViewById(R.id.bootT_3);
            Linear_add_3.setVisibility(View.GONE);

            LinearLayout Linear_dialog = (LinearLayout) vv.findViewById(R.id.bootT_dialog);
            Linear_dialog.setVisibility(View.VISIBLE);

            LinearLayout Linear_dialog_driver = (LinearLayout) vv.findViewById(R.id.bootT_driver);
            Linear_dialog_driver.setVisibility(View.GONE);

            LinearLayout Linear_dialog_rating = (LinearLayout) vv.findViewById(R.id.bootT_rating);
            Linear_dialog_rating.setVisibility(View.GONE);

            pulseView.finishPulse();
            LinearLayout_Title.setVisibility(View.VISIBLE);
            FrameLayout_Bar_wait.setVisibility(View.GONE);
            b_t_Back_First.setVisibility(View.GONE);

            TextView text_dialog = (TextView) vv.findViewById(R.id.text_title_dialog);
            text_dialog.setText(stext);
            TextView button_dialog = (TextView) vv.findViewById(R.id.button_dialog);
            // Retries the lookup at the last searched point. x_search and y_search must already
            // hold numbers, or Double.valueOf throws.
            button_dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    get_adress_point(Double.valueOf(Tools.x_search), Double.valueOf(Tools.y_search));
                    imgProgress.getIndeterminateDrawable().setColorFilter(Tools.activ_.getResources().getColor(R.color.common_google_signin_btn_text_dark_default), Mode.SRC_IN);
                }
            });

        }
        if (i == 1) {
            LinearLayout Linear_1 = (LinearLayout) vv.findViewById(R.id.bootT);
            Linear_1.setVisibility(View.VISIBLE);

            LinearLayout Linear_add_info = (LinearLayout) vv.findViewById(R.id.bootT_);
            Linear_add_info.setVisibility(View.GONE);

            LinearLayout Linear_add_3 = (LinearLayout) vv.findViewById(R.id.bootT_3);
            Linear_add_3.setVisibility(View.GONE);

            LinearLayout Linear_dialog = (LinearLayout) vv.findViewById(R.id.bootT_dialog);
            Linear_dialog.setVisibility(View.GONE);

            LinearLayout Linear_dialog_driver = (LinearLayout) vv.findViewById(R.id.bootT_driver);
            Linear_dialog_driver.setVisibility(View.GONE);

            LinearLayout Linear_dialog_rating = (LinearLayout) vv.findViewById(R.id.bootT_rating);
            Linear_dialog_rating.setVisibility(View.GONE);

            b_t_myloc.setVisibility(View.VISIBLE);
            LinearLayout_Title.setVisibility(View.VISIBLE);
            FrameLayout_Bar_wait.setVisibility(View.GONE);
            b_t_Back_First.setVisibility(View.GONE);
            MapView_.getMap().setScrollGesturesEnabled(true);
            pulseView.finishPulse();
            textMsg.setVisibility(View.VISIBLE);
            textMin.setVisibility(View.VISIBLE);
            order_b_icon_im.setVisibility(View.VISIBLE);
            // Form 1 clears routes and markers left from an earlier order.
            MapView_.getMap().getMapObjects().clear();
        }
        if (i == 2) {
            LinearLayout Linear_1 = (LinearLayout) vv.findViewById(R.id.bootT);
            Linear_1.setVisibility(View.GONE);

            LinearLayout Linear_add_info = (LinearLayout) vv.findViewById(R.id.bootT_);
            Linear_add_info.setVisibility(View.VISIBLE);

            LinearLayout Linear_add_3 = (LinearLayout) vv.findViewById(R.id.bootT_3);
            Linear_add_3.setVisibility(View.GONE);

            LinearLayout Linear_dialog = (LinearLayout) vv.findViewById(R.id.bootT_dialog);
            Linear_dialog.setVisibility(View.GONE);

            LinearLayout Linear_dialog_driver = (LinearLayout) vv.findViewById(R.id.bootT_driver);
            Linear_dialog_driver.setVisibility(View.GONE);

            LinearLayout Linear_dialog_rating = (LinearLayout) vv.findViewById(R.id.bootT_rating);
            Linear_dialog_rating.setVisibility(View.GONE);

            LinearLayout_Title.setVisibility(View.GONE);
            FrameLayout_Bar_wait.setVisibility(View.GONE);
            b_t_Back_First.setVisibility(View.VISIBLE);
            // The from-labels are filled only when a house number is known: from the title rows if
            // they have text, otherwise from Tools.from_*.
            if (Tools.from_house.length() > 0) {
                if (text_adres_title.getText().length() > 0) {
                    text_adres_title_from.setText(text_adres_title.getText());
                } else {
                    if (Tools.from_street.length() > 0) {
                        text_adres_title_from.setText(Tools.from_street + ", " + Tools.from_house);
                    }
                }
                if (text_adres_cyti.getText().length() > 0) {
                    text_adres_cyti_from.setText(text_adres_cyti.getText());
                } else {
                    if (Tools.from_city.length() > 0) {
                        text_adres_cyti_from.setText(Tools.from_city);
                    }
                }
            }
            if (Tools.additional_options.length() > 0) {
                Message msinp = Message_set_inf_text.obtainMessage();
                msinp.obj = Tools.additional_options;
                Message_set_inf_text.sendMessage(msinp);
            }
            b_t_myloc.setVisibility(View.GONE);
            text_tarif_title = (TextView) vv.findViewById(R.id.text_tarif_title);
            // The chosen tariff's name and id are read only when tarifs is not empty, and
            // selected_position must lie inside the list.
            if (tarifs.size() > 0) {
                text_tarif_title.setText(tarifs.get(selected_position).getTitle_Name());
                Tools.tarif_id = tarifs.get(selected_position).get_id_tarif();
            }
            order_b_icon_im.setVisibility(View.VISIBLE);
            Message msinp = Message_set_inprogres.obtainMessage();
            Message_set_inprogres.sendMessage(msinp);
            // The map is locked so dragging cannot change the pickup while the details are shown.
            MapView_.getMap().setScrollGesturesEnabled(false);
            pulseView.finishPulse();
            ImageView img33 = (ImageView) vv.findViewById(R.id.img33);
            // Clears the destination: labels, Tools.to_* fields, coordinates, and every map object
            // including a drawn route.
            img33.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView text_drive_to = (TextView) vv.findViewById(R.id.text_adres_title23);
                    text_drive_to.setText("ул. Куда");
                    TextView text_drive_y = (TextView) vv.findViewById(R.id.text_adres_cyti23);
                    text_drive_y.setText("");
                    Tools.x_order_to = "";
                    Tools.y_order_to = "";
                    Tools.to_city = "";
                    Tools.to_street = "";
                    Tools.to_housing = "";
                    Tools.to_house = "";
                    MapView_.getMap().getMapObjects().clear();
                }
            });
            // The payment label follows the saved tip_oplaty: "1" means card, any other value
            // means cash.
            Tools.tip_oplaty = Tools.loadText(Tools.activ_, "tip_oplaty");
            if (Tools.tip_oplaty.equals("1")) {
                label_text_pay_id.setText("Банковской картой");
            } else {
                label_text_pay_id.setText("Наличными");
            }
            // The cost is requested again each time form 2 opens.
            MainActivity.Message_getCost.sendMessage(MainActivity.Message_getCost.obtainMessage());
        }
        if (i == 3) {
            MapView_.getMap().getMapObjects().clear();
            LinearLayout Linear_1 = (LinearLayout) vv.findViewById(R.id.bootT);
            Linear_1.setVisibility(View.GONE);

            LinearLayout Linear_add_info = (LinearLayout) vv.findViewById(R.id.bootT_);
            Linear_add_info.setVisibility(View.GONE);

            LinearLayout Linear_add_3 = (LinearLayout) vv.findViewById(R.id.bootT_3);
            Linear_add_3.setVisibility(View.VISIBLE);

            LinearLayout Linear_dialog = (LinearLayout) vv.findViewById(R.id.bootT_dialog);
            Linear_dialog.setVisibility(View.GONE);

            LinearLayout Linear_dialog_driver = (LinearLayout) vv.findViewById(R.id.bootT_driver);
            Linear_dialog_driver.setVisibility(View.GONE);

            LinearLayout Linear_dialog_rating = (LinearLayout) vv.findViewById(R.id.bootT_rating);
            Linear_dialog_rating.setVisibility(View.GONE);

            TextView form3_two = (TextView) vv.findViewById(R.id.text_form3_two);
            form3_two.setText(stext);
            b_t_Back_First.setVisibility(View.GONE);
            b_t_myloc.setVisibility(View.GONE);
            order_b_icon_im.setVisibility(View.INVISIBLE);
            Message msinp = Message_off_inprogres.obtainMessage();
            Message_off_inprogres.sendMessage(msinp);
            float latim;
            if (!Tools.x_order_from.equals("")) latim = Float.parseFloat(Tools.x_order_from);
            else latim = 0;

            float lonim;
            if (!Tools.y_order_from.equals("")) lonim = Float.parseFloat(Tools.y_order_from);
            else lonim = 0;
            // The camera centres on the pickup only when its latitude and longitude differ, and
            // only on the first three such passes, at zooms 16, 15 and 14. Later passes keep
            // lowering default_zoom without moving.
            if (latim != lonim) {
                first_start_my_loc = false;
                if (default_zoom == 16 || default_zoom == 15 || default_zoom == 14) {
                    MapView_.getMap().move(
                            new CameraPosition(new Point(latim, lonim), default_zoom, 0.0f, 0.0f),
                            new Animation(Animation.Type.SMOOTH, 0),
                            null);
                }
                default_zoom -= 1;
            }

            MapView_.getMap().setScrollGesturesEnabled(false);
            MapView_.getMap().setRotateGesturesEnabled(false);
            LinearLayout_Title.setVisibility(View.GONE);
            FrameLayout_Bar_wait.setVisibility(View.GONE);
            b_t_Back_First.setVisibility(View.GONE);
            pulseView.setVisibility(View.VISIBLE);
            pulseView.startPulse();
        }
        if (i == 4) {
            LinearLayout Linear_1 = (LinearLayout) vv.findViewById(R.id.bootT);
            Linear_1.setVisibility(View.GONE);

            LinearLayout Linear_add_info = (LinearLayout) vv.findViewById(R.id.bootT_);
            Linear_add_info.setVisibility(View.GONE);

            LinearLayout Linear_add_3 = (LinearLayout) vv.findViewById(R.id.bootT_3);
            Linear_add_3.setVisibility(View.GONE);

            LinearLayout Linear_dialog = (LinearLayout) vv.findViewById(R.id.bootT_dialog);
            Linear_dialog.setVisibility(View.VISIBLE);

            LinearLayout Linear_dialog_driver = (LinearLayout) vv.findViewById(R.id.bootT_driver);
            Linear_dialog_driver.setVisibility(View.GONE);

            LinearLayout Linear_dialog_rating = (LinearLayout) vv.findViewById(R.id.bootT_rating);
            Linear_dialog_rating.setVisibility(View.GONE);

            b_t_myloc.setVisibility(View.GONE);
            LinearLayout_Title.setVisibility(View.GONE);
            FrameLayout_Bar_wait.setVisibility(View.GONE);
            b_t_Back_First.setVisibility(View.GONE);

            TextView text_dialog = (TextView) vv.findViewById(R.id.text_title_dialog);
            text_dialog.setText(stext);
            TextView button_dialog = (TextView) vv.findViewById(R.id.button_dialog);
            button_dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setForm(2, "");

                }
            });
            pulseView.finishPulse();
            // Form 4 wipes the saved pickup address, as form 7 does.
            Tools.saveText(Tools.activ_, "from_city", "");
            Tools.saveText(Tools.activ_, "from_street", "");
            Tools.saveText(Tools.activ_, "from_house", "");

        }
        if (i == 5) {
            LinearLayout Linear_1 = (LinearLayout) vv.findViewById(R.id.bootT);
            Linear_1.setVisibility(View.GONE);

            LinearLayout Linear_add_info = (LinearLayout) vv.findViewById(R.id.bootT_);
            Linear_add_info.setVisibility(View.GONE);

            LinearLayout Linear_add_3 = (LinearLayout) vv.findViewById(R.id.bootT_3);
            Linear_add_3.setVisibility(View.GONE);

            LinearLayout Linear_dialog = (LinearLayout) vv.findViewById(R.id.bootT_dialog);
            Linear_dialog.setVisibility(View.GONE);

            LinearLayout Linear_dialog_driver = (LinearLayout) vv.findViewById(R.id.bootT_driver);
            Linear_dialog_driver.setVisibility(View.VISIBLE);

            LinearLayout Linear_dialog_rating = (LinearLayout) vv.findViewById(R.id.bootT_rating);
            Linear_dialog_rating.setVisibility(View.GONE);
            // Form 5 shows the call and cancel buttons that form 6 hides.
            Button buttonCall_dr = (Button) vv.findViewById(R.id.buttonCall_dr);
            buttonCall_dr.setVisibility(View.VISIBLE);
            Button buttonCancel_2 = (Button) vv.findViewById(R.id.buttonCancel_2);
            buttonCancel_2.setVisibility(View.VISIBLE);
            TextView text_dialog = (TextView) vv.findViewById(R.id.text_driver_info);
            text_dialog.setText(stext);
            b_t_myloc.setVisibility(View.GONE);
            LinearLayout_Title.setVisibility(View.GONE);
            FrameLayout_Bar_wait.setVisibility(View.VISIBLE);
            b_t_Back_First.setVisibility(View.GONE);
            order_b_icon_im.setVisibility(View.INVISIBLE);
            Message msinp = Message_off_inprogres.obtainMessage();
            Message_off_inprogres.sendMessage(msinp);
            pulseView.finishPulse();
        }
        if (i == 6) {
            LinearLayout Linear_1 = (LinearLayout) vv.findViewById(R.id.bootT);
            Linear_1.setVisibility(View.GONE);

            LinearLayout Linear_add_info = (LinearLayout) vv.findViewById(R.id.bootT_);
            Linear_add_info.setVisibility(View.GONE);

            LinearLayout Linear_add_3 = (LinearLayout) vv.findViewById(R.id.bootT_3);
            Linear_add_3.setVisibility(View.GONE);

            LinearLayout Linear_dialog = (LinearLayout) vv.findViewById(R.id.bootT_dialog);
            Linear_dialog.setVisibility(View.GONE);

            LinearLayout Linear_dialog_driver = (LinearLayout) vv.findViewById(R.id.bootT_driver);
            Linear_dialog_driver.setVisibility(View.VISIBLE);

            LinearLayout Linear_dialog_rating = (LinearLayout) vv.findViewById(R.id.bootT_rating);
            Linear_dialog_rating.setVisibility(View.GONE);

            TextView text_dialog = (TextView) vv.findViewById(R.id.text_driver_info);
            text_dialog.setText(stext);
            b_t_myloc.setVisibility(View.GONE);
            LinearLayout_Title.setVisibility(View.GONE);
            FrameLayout_Bar_wait.setVisibility(View.VISIBLE);
            b_t_Back_First.setVisibility(View.GONE);
            order_b_icon_im.setVisibility(View.INVISIBLE);
            Button buttonCall_dr = (Button) vv.findViewById(R.id.buttonCall_dr);
            buttonCall_dr.setVisibility(View.INVISIBLE);
            Button buttonCancel_2 = (Button) vv.findViewById(R.id.buttonCancel_2);
            buttonCancel_2.setVisibility(View.INVISIBLE);
            pulseView.finishPulse();
            Message msinp = Message_off_inprogres.obtainMessage();
            Message_off_inprogres.sendMessage(msinp);
        }
        if (i == 7) {
            LinearLayout Linear_1 = (LinearLayout) vv.findViewById(R.id.bootT);
            Linear_1.setVisibility(View.GONE);

            LinearLayout Linear_add_info = (LinearLayout) vv.findViewById(R.id.bootT_);
            Linear_add_info.setVisibility(View.GONE);

            LinearLayout Linear_add_3 = (LinearLayout) vv.findViewById(R.id.bootT_3);
            Linear_add_3.setVisibility(View.GONE);

            LinearLayout Linear_dialog = (LinearLayout) vv.findViewById(R.id.bootT_dialog);
            Linear_dialog.setVisibility(View.GONE);

            LinearLayout Linear_dialog_driver = (LinearLayout) vv.findViewById(R.id.bootT_driver);
            Linear_dialog_driver.setVisibility(View.GONE);

            LinearLayout Linear_dialog_rating = (LinearLayout) vv.findViewById(R.id.bootT_rating);
            Linear_dialog_rating.setVisibility(View.VISIBLE);

            // stext is a JSON reply whose first detail_cost_info entry gives the cost, so
            // {"detail_cost_info":[{"cost":"350"}]} shows 350. On a parse error the label keeps
            // "?".
            JSONObject jsonObj = null;
            String cost_ = "?";
            try {
                jsonObj = new JSONObject(stext);
                JSONArray detail_cost_info = jsonObj.getJSONArray("detail_cost_info");
                JSONObject jsonChild = detail_cost_info.getJSONObject(0);
                cost_ = jsonChild.getString("cost");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TextView text_dialog = (TextView) vv.findViewById(R.id.comment_point);
            text_dialog.setText("Сумма поездки " + cost_ + " ₽");

            b_t_myloc.setVisibility(View.GONE);
            LinearLayout_Title.setVisibility(View.GONE);
            FrameLayout_Bar_wait.setVisibility(View.GONE);
            b_t_Back_First.setVisibility(View.GONE);
            order_b_icon_im.setVisibility(View.INVISIBLE);
            pulseView.finishPulse();
            Message msinp = Message_off_inprogres.obtainMessage();
            Message_off_inprogres.sendMessage(msinp);

            // The order is finished, so the poll timer is stopped.
            Message msinp2 = Message_timer_cancel.obtainMessage();
            Message_timer_cancel.sendMessage(msinp2);

            Tools.saveText(Tools.activ_, "from_city", "");
            Tools.saveText(Tools.activ_, "from_street", "");
            Tools.saveText(Tools.activ_, "from_house", "");
        }
    }

    /**
     * Decodes a Base64 image after dropping everything up to the first comma, which skips a
     * data-URI prefix. With no comma, indexOf gives -1 and the whole string is decoded. Empty
     * input falls back to the str2 resource. Malformed Base64 throws IllegalArgumentException;
     * bytes that are not an image make BitmapFactory return null.
     */
    public static Bitmap fromBase64(String avatar) throws IllegalArgumentException {
        if (avatar.equals("")) {
            avatar = Tools.activ_.getResources().getString(R.string.str2);
        }
        byte[] decoded = Base64.decode(avatar.substring(avatar.indexOf(",") + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    /**
     * Reports every tap as not handled.
     */
    @Override
    public boolean onMapObjectTap(@NonNull MapObject mapObject, @NonNull Point point) {

        return false;
    }

    /**
     * Each drawer entry opens a screen or sends a request with its tag. The drawer then closes and
     * the item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_jaloby) {
            Intent intent = new Intent(vv.getContext(), Mail_Activity.class);
            startActivity(intent);
        } else if (id == R.id.nav_bonus) {
            RequestTask.sendGet_2("get_bonus_info?", "telefon=" + Tools.client_phone, "bonus_info", true, Tools.activ_);
        } else if (id == R.id.nav_discount) {
            Intent intent = new Intent(Tools.activ_, referal_activity.class);
            Tools.activ_.startActivity(intent);
        } else if (id == R.id.nav_card) {
            try {
                RequestTask.sendGet_2("get_check_pay_order?", "telefon=" + Tools.client_phone, "get_check_pay_order", true, Tools.activ_);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.nav_history) {
            RequestTask.sendGet_2("get_history_order?", "telefon=" + Tools.client_phone + "&zapros_id=-1", "history_order", true, Tools.activ_);
        }
        DrawerLayout drawer = (DrawerLayout) vv.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onObjectAdded(@NonNull UserLocationView view) {

    }

    @Override
    public void onObjectRemoved(@NonNull UserLocationView view) {

    }

    @Override
    public void onObjectUpdated(@NonNull UserLocationView view, @NonNull ObjectEvent event) {

    }

    /**
     * b is MapKit's finished flag. Outside an active order and forms 2 and 3, a finished move
     * starts an address lookup while first_search_http_adres is set. The first unfinished move
     * enables lookup again, and every unfinished move hides the wait time during a drag.
     */
    @Override
    public void onCameraPositionChanged(@NonNull Map map, @NonNull CameraPosition cameraPosition,
            @NonNull CameraUpdateSource cameraUpdateSource, boolean b) {
        // The camera target is recorded on every change, whatever the form.
        point_lat = cameraPosition.getTarget().getLatitude();
        point_lon = cameraPosition.getTarget().getLongitude();
        if (Tools.id_order.equals("") && Tools.form_set_curent != 2 && Tools.form_set_curent != 3) {
            if (b == true && first_search_http_adres.equals(true)) {
                Double x = cameraPosition.getTarget().getLatitude();
                Double y = cameraPosition.getTarget().getLongitude();
                Message msinp = Message_search_inprogres.obtainMessage();
                Message_search_inprogres.sendMessage(msinp);
                get_adress_point(x, y);
            } else {
                if (b == false && first_moved_map == false) {
                    first_moved_map = true;
                    first_search_http_adres = true;
                } else {
                    Double x = cameraPosition.getTarget().getLatitude();
                    Double y = cameraPosition.getTarget().getLongitude();
                }
                if (b == false) {
                    Message_off_inprogres.sendMessage(Message_off_inprogres.obtainMessage());
                }
            }
        }
    }

    /**
     * Draws each returned route in its own collection, then adds pickup and drop-off pins and fits
     * the camera to both points.
     */
    @Override
    public void onDrivingRoutes(@NonNull List<DrivingRoute> list) {

        for (DrivingRoute route : list) {
            MapObjectCollection mapObjects = MapView_.getMap().getMapObjects();
            PolylineMapObject lineObject = mapObjects.addCollection().addPolyline(route.getGeometry());
            // Здесь задается внешний вид линии маршрута
            lineObject.setStrokeColor(0xFF282727);
        }
        float latim;
        if (!Tools.x_order_from.equals("")) latim = Float.parseFloat(Tools.x_order_from);
        else latim = 0;

        float lonim;
        if (!Tools.y_order_from.equals("")) lonim = Float.parseFloat(Tools.y_order_from);
        else lonim = 0;
        float latim2;
        if (!Tools.x_order_to.equals("")) latim2 = Float.parseFloat(Tools.x_order_to);
        else latim2 = 0;

        float lonim2;
        if (!Tools.y_order_to.equals("")) lonim2 = Float.parseFloat(Tools.y_order_to);
        else lonim2 = 0;

        // Same coordinate check as Message_Route_map, so pins appear only for two distinct points
        // that each have differing latitude and longitude.
        if (latim != lonim & latim2 != lonim2 & latim != latim2 & lonim != lonim2) {
            PlacemarkMapObject currentLocationMarker1 = MapView_.getMap().getMapObjects().addPlacemark(new Point(latim, lonim));
            currentLocationMarker1.setOpacity(1);
            currentLocationMarker1.setIcon(ImageProvider.fromResource(Tools.activ_, R.drawable.ratepopover_pin_pickup2));
            PlacemarkMapObject currentLocationMarker2 = MapView_.getMap().getMapObjects().addPlacemark(new Point(latim2, lonim2));
            currentLocationMarker2.setOpacity(1);
            currentLocationMarker2.setIcon(ImageProvider.fromResource(Tools.activ_, R.drawable.ratepopover_pin_dropoff_smal));
            BoundingBox boundingBox = new BoundingBox(new Point(latim, lonim),
                    new Point(latim2, lonim2));

            CameraPosition cameraPosition = MapView_.getMap().cameraPosition(boundingBox);
            // Zooms out one level from the fitted box to keep both pins away from the edges.
            MapView_.getMap().move(new CameraPosition(cameraPosition.getTarget(), (float) (cameraPosition.getZoom() - 1), 0.0f, 0.0f));
            order_b_icon_im.setVisibility(View.INVISIBLE);
            Message msinp = Message_off_inprogres.obtainMessage();
            Message_off_inprogres.sendMessage(msinp);

        }
    }

    /**
     * Every routing error shows the same short toast; the type checks pick no different text.
     */
    @Override
    public void onDrivingRoutesError(@NonNull com.yandex.runtime.Error error) {

        String errorMessage = "Ошибка";
        if (error instanceof RemoteError) {
        } else if (error instanceof NetworkError) {
        }
        Toast toast = Toast.makeText(Tools.activ_, errorMessage, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * With finish false, it shows a non-cancelable dialog whose button opens the system location
     * settings, and returns true. With finish true, nothing is shown and it returns false.
     */
    private static boolean buildAlertMessageNoLocationService(final boolean finish) {
        String message = null;
        if (!finish) {
            message = Tools.activ_.getResources().getString(R.string.msg_switch_network);
        }
        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Tools.activ_);
            builder.setCancelable(false).setMessage(message).setPositiveButton("Включить", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface d, final int id) {
                    Tools.activ_.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.create().show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offers a bonus or coupon before the order is created. A kol_bonus of "-1" switches the title
     * to the coupon text.
     */
    public static void Dialog_bonus_Message(String text) {
        final Dialog dialog_ = new Dialog(Tools.activ_);
        dialog_.setCancelable(false);
        dialog_.setContentView(R.layout.dialog_bonus);
        ((TextView) dialog_.findViewById(R.id.txtDiaMsg)).setText(text);
        if (Tools.kol_bonus.equals("-1")) {
            ((TextView) dialog_.findViewById(R.id.txtDiaTitle)).setText("У Вас есть КУПОН!");
        }
        dialog_.findViewById(R.id.btn_AutoComplete2_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm posts create_order with Tools.kol_bonus as the second argument; cancel
                // posts Tools.coupon_bonus as the first. Both show the progress dialog and close
                // this one.
                RequestTask_Post.send_POST_2("", Tools.kol_bonus, "create_order");
                dialog_progres = createProgressDialog(Tools.activ_, "Создание заказа");
                dialog_progres.show();
                dialog_.cancel();
            }
        });
        dialog_.findViewById(R.id.btn_AutoComplete2_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestTask_Post.send_POST_2(Tools.coupon_bonus, "", "create_order");
                dialog_progres = createProgressDialog(Tools.activ_, "Создание заказа");
                dialog_progres.show();
                dialog_.cancel();
            }
        });
        dialog_.show();
    }

    private static OnSuggestionsListener listeners;

    /**
     * Installs the Wb page callback that turns a lookup page into the pickup address. It pulls the
     * JSON config out of the page, splits the exact result's title into street and house, and cuts
     * the city from the description. It then copies the searched point into the pickup coordinates
     * and sets the button text.
     */
    private static void updateData() {
        www.setOnData(new Wb.OnLoad() {
            @Override
            public void getdata(String page) {
                try {
                    // 52 is the length of the script-tag marker, so the substring starts just
                    // after its closing bracket. The cut at the next closing script tag leaves
                    // only the JSON.
                    String copy_html = page.substring(page.indexOf("<script type=\"application/json\" class=\"config-view\">") + 52, page.length());
                    copy_html = copy_html.substring(0, copy_html.indexOf("</script>"));
                    JSONObject jsonObj = new JSONObject(copy_html);
                    JSONObject jsonObj_2 = jsonObj.getJSONObject("whatsherePreloadedResults");
                    JSONObject jsonObj_3 = jsonObj_2.getJSONObject("exactResult");
                    // The title is split at its last comma-space and the street prefix is removed.
                    // For example, "улица Lenina, 12" gives street "Lenina" and house "12".
                    int last_post = jsonObj_3.getString("title").lastIndexOf(", ");
                    // A last_post of 0 or -1 (no separator, or one at the very start) keeps the
                    // whole title as the street with no house, and leaves bool_stop unset.
                    if (last_post > 0) {
                        www.bool_stop = true;
                        String house = jsonObj_3.getString("title").substring(last_post + 2);
                        String street_ = jsonObj_3.getString("title").substring(0, last_post);
                        Tools.from_street = street_.replace("улица ", "");
                        Tools.from_house = house;
                        text_adres_title.setText(street_.replace("улица ", "") + ", " + house);
                    } else {
                        text_adres_title.setText(jsonObj_3.getString("title"));
                        Tools.from_street = jsonObj_3.getString("title");
                        Tools.from_house = "";
                    }
                    text_adres_title_from.setText(text_adres_title.getText());
                    String adres_cyti = jsonObj_3.getString("description");
                    // With fewer than 3 commas the city is the text up to the first comma, so
                    // "Moscow, Russia" gives "Moscow". With 3 or more, it is the text up to the
                    // second comma with commas turned into semicolons, so "A, B, C, D" gives "A;
                    // B". With no comma at all, the city is empty.
                    if (countChar(adres_cyti, ',') < 3) {
                        Tools.from_city = adres_cyti.substring(0, indexOfNthChar(adres_cyti, 1, ','));
                    } else {
                        Tools.from_city = adres_cyti.substring(0, indexOfNthChar(adres_cyti, 2, ','));
                        Tools.from_city = Tools.from_city.replace(",", ";");
                    }
                    text_adres_cyti.setText(Tools.from_city);
                    text_adres_cyti_from.setText(text_adres_cyti.getText());
                    // The lookup succeeded, so the searched point becomes the pickup coordinates.
                    Tools.x_order_from = Tools.x_search;
                    Tools.y_order_from = Tools.y_search;
                    // A visible wait time lets the button go straight to its ready text. Otherwise
                    // it gets the one-character placeholder that Message_set_inprogres later
                    // upgrades.
                    if (textMsg.getVisibility() == View.VISIBLE) {
                        progres_send.setVisibility(View.INVISIBLE);
                        b_t_create.setText("Далее");
                    } else {
                        b_t_create.setText(".");
                    }
                } catch (Exception e) {
                    // no address for this point: the one shown stays, and the wait for it ends
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                    progres_send.setVisibility(View.INVISIBLE);
                    b_t_create.setText("Далее");
                }
            }
        });
    }

    /**
     * Initial bearing from the first point to the second, in degrees clockwise from north. For
     * example, due east along the equator gives 90, and due west gives -90, which is shifted to
     * 270.
     */
    private static double computeAngleCourse(double from_lat, double from_lon, double to_lat, double to_lon) {

        double fromLatitude = degreeToRadians(from_lat);
        double fromLongitude = degreeToRadians(from_lon);
        double toLatitude = degreeToRadians(to_lat);
        double toLongitude = degreeToRadians(to_lon);

        double diffLong = toLongitude - fromLongitude;

        double x = Math.atan2(
                Math.sin(diffLong) * Math.cos(toLatitude),
                Math.cos(fromLatitude) * Math.sin(toLatitude)
                        - Math.sin(fromLatitude) * Math.cos(toLatitude) * Math.cos(diffLong)
        );

        double res = radiansToDegree(x);

        return res < 0 ? (float) res + 360F : res;
    }

    private static final double degreeToRadians(double x) {
        return (x * Math.PI) / 180.0;
    }

    private static final double radiansToDegree(double x) {
        return (x * 180.0) / Math.PI;
    }

    /**
     * Last camera target, updated on every camera change.
     */
    double point_lat;
    double point_lon;

    /**
     * Every 3 seconds, presses the my-location button on the UI thread until a fix sets
     * first_start_register.
     */
    static class UpdateTimeGPS extends TimerTask {
        @Override
        public void run() {
            // Timer tasks run on the Timer's own thread, and views may only be touched from the UI
            // thread, so the work is posted there.
            Tools.activ_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (first_start_register.equals(false)) {
                        b_t_myloc.callOnClick();
                    } else {
                        // this task stops itself: the static timer may be the order's by now
                        UpdateTimeGPS.this.cancel();
                    }
                }
            });
        }
    }

    /**
     * Every 10 seconds, requests order info for Tools.id_order with both photo flags empty,
     * sending from the UI thread.
     */
    static class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            Tools.activ_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestTask.sendGet_2("get_order_info?", "order_id=" + Tools.id_order + "&need_car_photo=&need_driver_photo=", "order_info", false, null);
                }
            });
        }
    }
}
