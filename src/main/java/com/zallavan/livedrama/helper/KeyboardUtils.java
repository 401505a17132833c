/*
 * Static helpers that hide, toggle or force the soft keyboard through InputMethodManager for a
 * given Activity, each returning at once on a null Activity. Hiding and the focus-gated toggle act
 * only when the Activity has a focused view, because hiding needs that view's window token.
 */
package com.zallavan.livedrama.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {



    /**
     * Hide the keyboard if shown
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;

        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Toggle Keyboard
     */
    public static void toggleKeyboard(Activity activity) {
        if (activity == null)
            return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Unlike toggleKeyboardIfFocused, this toggles whether or not any view has focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

    }

    /**
     * Toggle Keyboard if focused
     */
    public static void toggleKeyboardIfFocused(Activity activity) {
        if (activity == null)
            return;

        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    /**
     * force showing the keyboard
     */
    public static void forceShowKeyboard(Activity activity) {
        if (activity == null)
            return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // A focused text editor gets the keyboard shown directly for it. Any other case falls back
        // to a forced toggle, which opens the keyboard if hidden but closes it if already shown.
        if (view != null && view.onCheckIsTextEditor()) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
