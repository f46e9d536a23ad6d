/*
 * Callback interface that loads the TtsItem list, given a context, an isInit flag and Resources.
 */
package com.zj.lib.tts.provider;

import android.content.Context;
import android.content.res.Resources;

import com.zj.lib.tts.TtsItem;

import java.util.ArrayList;

public interface TextListProvider {
    ArrayList<TtsItem> loadItems(Context context, boolean isInit, Resources resources);
}
