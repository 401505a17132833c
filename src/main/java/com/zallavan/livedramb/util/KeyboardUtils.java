/*
 * Shows, hides and toggles the soft keyboard for an activity through InputMethodManager, and each
 * method does nothing for a null activity. Hiding needs the focused view's window token, so with
 * no focused view the keyboard is left as it is.
 */
package com.zallavan.livedramb.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static void hideKeyboard(Activity context) {
        if (context != null) {
            View view = context.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager =
                        (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so this also hides a keyboard that is
     * already showing.
     */
    public static void forceShowKeyboard(Activity context) {
        if (context != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Acts only when a view holds focus, but the call is still a toggle and hides a keyboard that
     * is already shown.
     */
    public static void showKeyboardIfFocused(Activity context) {
        if (context != null) {
            View view = context.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager =
                        (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        }
    }

    /**
     * SHOW_FORCED keeps a keyboard shown this way open until it is hidden explicitly, unlike the
     * SHOW_IMPLICIT used in the other methods.
     */
    public static void toggleKeyboard(Activity context) {
        if (context != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
