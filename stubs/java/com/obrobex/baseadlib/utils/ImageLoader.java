// Stand-in for the ad SDK's image loader (not served here): fetches an ad image on a worker thread and answers on the main looper.
package com.obrobex.baseadlib.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    public interface Callback {
        void onSuccess(Bitmap bitmap);

        void onFailed();
    }

    public static void load(Activity activity, String url, Callback callback, boolean cache) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                ADLogger.getInstance().log(activity, e);
            }
            Bitmap result = bitmap;
            main.post(() -> {
                if (result != null) callback.onSuccess(result);
                else callback.onFailed();
            });
        }).start();
    }
}
