/*
 * Stands in for the app's native "guidetips" library (its Java half; stubs/native/guidetips.c calls
 * it through JNI). It decodes nothing: the catalogue holds one entry per exercise id that the plan
 * assets under td_body name, with no text in it; each shows the placeholder frame td_action/frame.png.
 */
package com.zj.lib.guidetips;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuidetipsStandIn {
    public static String getAllJson(AssetManager assets, String language) {
        try {
            TreeSet<Integer> ids = new TreeSet<>();
            for (String name : assets.list("td_body")) {
                InputStream in = assets.open("td_body/" + name);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                Matcher m = Pattern.compile("\"actionId\"\\s*:\\s*(\\d+)").matcher(out.toString("UTF-8"));
                while (m.find()) {
                    ids.add(Integer.parseInt(m.group(1)));
                }
            }
            JSONArray catalogue = new JSONArray();
            for (int id : ids) {
                catalogue.put(new JSONObject().put("id", id).put("name", "").put("unit", "").put("videoUrl", "")
                        .put("introduce", "").put("imagePath", "td_action/frame.png").put("muscle", "").put("alternation", false)
                        .put("speed", 0).put("tips", new JSONArray()));
            }
            return catalogue.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
