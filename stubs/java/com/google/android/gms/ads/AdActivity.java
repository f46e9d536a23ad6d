// Stand-in for Google Mobile Ads' ad screen (the Play services client is replaced as a whole, see README): the plain placeholder page that a shown interstitial opens over the app; Back or its "Close" word finishes it, and the ad then reports closed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdActivity extends Activity {
    /**
     * Only the latest open call's callback is held; a second open before the first screen finishes
     * replaces it, so the first ad never reports closed.
     */
    private static Runnable onClosed;

    /** Opens the ad screen; closed runs once, when the screen finishes. */
    public static void open(Context context, Class<? extends AdActivity> screen, Runnable closed) {
        onClosed = closed;
        context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout page = new FrameLayout(this);
        page.setBackgroundColor(Color.DKGRAY);
        TextView ad = new TextView(this);
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(48);
        page.addView(ad, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView close = new TextView(this);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setTextSize(20);
        close.setPadding(32, 32, 32, 32);
        close.setOnClickListener(v -> finish());
        page.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(page);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        Runnable closed = onClosed;
        onClosed = null;
        if (closed != null) closed.run();
    }
}
