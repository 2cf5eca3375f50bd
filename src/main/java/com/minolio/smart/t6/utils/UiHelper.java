/*
 * Asks the system InputMethodManager to hide the keyboard for the window holding the given view;
 * if that service is missing, the call does nothing.
 */
package com.minolio.smart.t6.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UiHelper {

    /**
     * Hides the soft keyboard shown for the given view.
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
