/*
 * Converts dp to pixels. Adding 0.5 before the cast rounds the result, so 3dp at density 1.5 gives
 * 5.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.content.Context;

public class UZUtility {

    public static int dipToPix(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
