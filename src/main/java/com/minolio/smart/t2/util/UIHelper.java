/*
 * Shows short or long toasts from a string resource id or plain text. The toastTop variants place
 * a short toast at the top centre, pushed down by the action_bar_default_height dimension so it
 * sits below the bar rather than in the default bottom position.
 */
package com.minolio.smart.t2.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.minolio.smart.t2.R;

/**
 * 功能说明：UI视图启动辅助类
 */
public class UIHelper {

    public static void toastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastShort(Context context, String sequence) {
        Toast.makeText(context, sequence, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void toastTop(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setDuration(Toast.LENGTH_SHORT);
        // getDimension returns pixels as a float, and the cast truncates, so 56.7 px becomes an
        // offset of 56.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) context.getResources()
                .getDimension(R.dimen.action_bar_default_height));
        toast.show();
    }

    public static void toastTop(Context context, String sequence) {
        Toast toast = Toast.makeText(context, sequence, Toast.LENGTH_SHORT);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) context.getResources()
                .getDimension(R.dimen.action_bar_default_height));
        toast.show();
    }
}
