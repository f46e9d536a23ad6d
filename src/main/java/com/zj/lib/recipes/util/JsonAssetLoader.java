/*
 * Loads a JSON asset chosen by the current locale and parses it with Gson into the requested type.
 * LocaleHelper builds the file name, the English file is tried when the localized one cannot be
 * opened, and any failure yields null.
 */
package com.zj.lib.recipes.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Locale;

public class JsonAssetLoader {

    /**
     * Returns null if both files are missing or parsing fails; for a generic result the caller
     * passes a Type such as one from a Gson TypeToken.
     */
    public static <T> T loadJsonFromAssets(Context context, String baseName, Type type) {
        T result = null;
        InputStream is = null;
        try {
            final Locale locale = context.getResources().getConfiguration().locale;
            try {
                is = context.getAssets().open(LocaleHelper.getAssetFileName(baseName, locale));
            } catch (IOException e) {
                is = context.getAssets().open(LocaleHelper.getAssetFileName(baseName, Locale.ENGLISH));
            }

            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);

            // Decoded with the platform default charset.
            String content = new String(buffer);
            // A plain Gson instance, so @Expose on the model fields has no effect here and fields
            // are matched by their @SerializedName keys.
            result = new Gson().fromJson(content, type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
