/*
 * Requests, from an Activity, only the permissions not yet granted. The result arrives in that
 * Activity's permission callback under requestCode.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 请求尚未授予的权限，全部已授予时什么都不做
     */
    public static void checkPermissionFirst(Context context, int requestCode, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // A non-Activity context cannot show the request, so in that case missing permissions are
        // left unrequested.
        if (!denied.isEmpty() && context instanceof Activity) {
            ((Activity) context).requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }
}
