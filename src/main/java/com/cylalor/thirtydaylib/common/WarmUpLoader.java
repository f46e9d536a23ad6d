/*
 * Builds the list in a fixed order, counts first and then phrases, so it holds 30 items, or 37
 * when total is true.
 */
package com.cylalor.thirtydaylib.common;

import android.content.Context;
import android.content.res.Resources;

import com.cylalor.thirtydaylib.R;
import com.zj.lib.tts.TtsItem;

import java.util.ArrayList;

/**
 * The phrases the workout speaks, for the voice engine to render ahead: the counts from 1 to 30
 * and the coach phrases. With total false only the counts are listed.
 */
public class WarmUpLoader {
    private static WarmUpLoader instance;

    public static synchronized WarmUpLoader getInstance() {
        if (instance == null) {
            instance = new WarmUpLoader();
        }
        return instance;
    }

    public ArrayList<TtsItem> loadWarmUpList(Context context, boolean total, Resources resources) {
        ArrayList<TtsItem> items = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            // String.valueOf gives plain digits such as "1" or "30", the same in every locale.
            items.add(new TtsItem(String.valueOf(i)));
        }
        if (total) {
            for (int id : new int[]{R.string.td_ready_to_go, R.string.td_have_a_rest, R.string.td_start,
                    R.string.td_the_next, R.string.td_v_half_time, R.string.td_each_side, R.string.td_seconds}) {
                // The phrases come from the Resources argument, so they are in whatever locale
                // those resources are set to.
                items.add(new TtsItem(resources.getString(id)));
            }
        }
        return items;
    }
}
