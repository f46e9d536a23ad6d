/*
 * Loads image URI lists for each action id into the shared Settings.getInstance().actionImageUris
 * map and serves them from it. getUriBundle checks the map first and calls cacheAllImageUri only
 * on a miss; that method parses the JSON from prefs or from the bundled asset and puts one
 * ActionList per id. getUriBundles repeats that lookup for a list of items, so an id absent from
 * the JSON causes a full reparse every time it is requested.
 */
package com.cylalor.thirtydaylib.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.ActionList;
import com.cylalor.thirtydaylib.model.ActionListItem;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-id image URI lists in Settings.getInstance().actionImageUris, filled from the JSON
 * stored under "all_image_uri".
 */
public class ImageUriLoader {
    /**
     * Parses the stored JSON, or the bundled asset when nothing is stored yet. Returns early only
     * when that parses and leaves actionImageUris non-empty. Otherwise the bundled asset text is
     * written to prefs but not parsed here, so actionImageUris fills on a later call.
     */
    public static void cacheAllImageUri(Context context) {
        Log.e("--cacheAllImageUri--", "--cacheAllImageUri--");
        try {
            String uriJson = PrefUtils.getString(context, "all_image_uri", "");
            if (TextUtils.isEmpty(uriJson)) {
                // An empty pref, as on first run, falls back to the bundled asset so the map can
                // fill on the very first call.
                uriJson = WorkoutUtils.readAsset(context, "uri_map.json");
            }
            if (!TextUtils.isEmpty(uriJson)) {
                JSONArray ja = new JSONArray(uriJson);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.getJSONObject(i);
                    int id = jsonObject.getInt("id");
                    JSONArray uris = jsonObject.getJSONArray("uris");
                    ArrayList<ActionListItem> imageUriList = new ArrayList<>();
                    for (int j = 0; j < uris.length(); j++) {
                        String uri = uris.getJSONObject(j).getString("uri");
                        // Each URI is wrapped with the same fixed 2000 value.
                        ActionListItem imageUri = new ActionListItem(uri, 2000);
                        imageUriList.add(imageUri);
                    }
                    // put replaces any list already held for the id, so when the JSON has
                    // duplicate ids the last one wins.
                    Settings.getInstance().actionImageUris.put(id, new ActionList(imageUriList));
                }
                Log.e("--cacheAll-allUriJson", Settings.getInstance().actionImageUris.size() + "-");
                if (Settings.getInstance().actionImageUris.size() > 0) {
                    return;
                }
            }
        } catch (Exception e) {
            // A failure partway through leaves the ids parsed before it in the map and skips the
            // early return, so the write below still runs.
            e.printStackTrace();
        }
        // Nothing cached yet: store the bundled asset JSON for later loads
        try {
            // Overwrites the stored value with the asset text, even when the stored JSON was
            // unparseable or an empty array.
            PrefUtils.putString(context, "all_image_uri", WorkoutUtils.readAsset(context, "uri_map.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("--cacheAllImageUri--", "--end--" + Settings.getInstance().actionImageUris.size());
    }

    public static ActionList getUriBundle(Context context, int actionId) {
        ActionList actionList = Settings.getInstance().actionImageUris.get(actionId);
        if (actionList == null) {
            cacheAllImageUri(context);
            // Still null when the id is not in the parsed JSON, so callers must handle that.
            actionList = Settings.getInstance().actionImageUris.get(actionId);
        }
        return actionList;
    }

    public static Map<Integer, ActionList> getUriBundles(Context context, ArrayList<ActionItem> actionItems) {
        Map<Integer, ActionList> maps = new HashMap<Integer, ActionList>();
        if (actionItems != null) {
            for (int i = 0; i < actionItems.size(); i++) {
                ActionItem item = actionItems.get(i);
                if (item != null) {
                    ActionList uriBundle = getUriBundle(context, item.actionId);
                    if (uriBundle != null) {
                        // Null items and ids with no URI list are left out, so the map can have
                        // fewer entries than actionItems.
                        maps.put(item.actionId, uriBundle);
                    }
                }
            }
        }
        return maps;
    }
}
