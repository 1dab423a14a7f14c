/*
 * Converts page JSON into episode models and encodes captured frames as Base64 PNG text for JSON
 * events.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleUtil {

    /**
     * 读取 data 中的每一集，键与 updateDataAtIndex 相同
     */
    public static List<VideoInfoModel> getfixdList(JSONArray data, boolean isLive) {
        List<VideoInfoModel> list = new ArrayList<>();
        // A null array yields an empty list. Missing keys fall back to empty strings and a
        // screenScale of 0, and every item gets the same isLive.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            list.add(new VideoInfoModel(item.optString("title", ""), item.optString("thumb", ""),
                    item.optString("url", ""), isLive, item.optInt("screenScale", 0),
                    item.optString("vendor", ""), item.optString("vid", ""), item.optString("uid", "")));
        }
        return list;
    }

    public static String base64String(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("no frame");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored. NO_WRAP keeps the Base64 on one line
        // so it can be embedded in JSON.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
