/*
 * Initialises the Altamob SDK with the application context on the first successful call, after
 * which later calls return at once. A failed init is only printed and leaves the flag false, so
 * the next call tries again.
 */
package com.obrobex.altamob;

import android.content.Context;

import com.mobi.sdk.ADSDK;

public class AltamobSdk {

    public static final String cardClassName = AltamobNativeCard.class.getName();
    public static final String bannerClassName = AltamobNativeBanner.class.getName();
    private static boolean initialized = false;

    public static void init(Context context)
    {
        try
        {
            if (!initialized)
            {
                ADSDK.getInstance(context.getApplicationContext()).init();
                initialized = true;
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
