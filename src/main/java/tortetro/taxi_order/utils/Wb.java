package tortetro.taxi_order.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

// Загружает страницу вне главного потока и отдаёт её текст в getdata на главном потоке
public class Wb {

    public interface OnLoad {
        void getdata(String page);
    }

    /**
     * Set to true to drop any result that has not reached getdata yet. It is read on the main
     * thread when the posted task runs.
     */
    public boolean bool_stop;
    private OnLoad onLoad;
    private final Handler handler;

    public Wb(Context context) {
        // Every getdata call runs on the main looper of this context, whatever thread did the
        // loading.
        handler = new Handler(context.getMainLooper());
    }

    public void setOnData(OnLoad onLoad) {
        this.onLoad = onLoad;
    }

    public void loadUrl(final String url) {
        // Each loadUrl starts its own thread. Two loads can finish in either order, and getdata
        // runs once for each.
        new Thread(new Runnable() {
            public void run() {
                String read = "";
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // The loop stops at end of stream, when read returns -1. The whole page is
                    // held in memory.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    read = out.toString("UTF-8");
                } catch (Exception e) {
                    // a page that could not be loaded is handed on empty, so the caller's wait ends
                    e.printStackTrace();
                }
                // Whether the load succeeded or failed, getdata is called once with this text.
                final String page = read;
                handler.post(new Runnable() {
                    public void run() {
                        // onLoad is read when the post runs, so a listener replaced mid-load gets
                        // the result.
                        if (!bool_stop && onLoad != null) onLoad.getdata(page);
                    }
                });
            }
        }).start();
    }
}
