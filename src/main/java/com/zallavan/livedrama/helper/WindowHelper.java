/*
 * Adjusts an activity window: enterFullScreen hides the status and navigation bars with the API
 * suited to the device version, and the background helpers set the window background from the
 * user's background setting, a dark system color or a black color resource.
 */
package com.zallavan.livedrama.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.core.content.res.ResourcesCompat;

import com.zallavan.livedrama.util.ImageHelper;
import com.zallavan.livedramb.R;

import d.h.m.h0;

import m.a.a;

public class WindowHelper {

    public static void enterFullScreen(Window window) {
        try {
            // layout stable | layout hide navigation | layout fullscreen | hide navigation | fullscreen
            int flags = 1798;

            // These flags only matter below Android R, where setSystemUiVisibility applies them.
            if (Build.VERSION.SDK_INT >= 19) {
                // the same flags plus immersive sticky
                flags = 5894;
            }

            if (window == null) {
                return;
            }

            // From Android R the insets controller hides both bar types, and a swipe from an edge
            // shows them briefly before they hide again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                h0.a(window, false);

                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                window.getDecorView().setSystemUiVisibility(flags);
            }

        } catch (Exception e) {
            // Any failure in the steps above is logged, and the window keeps its current bar
            // state.
            a.a("Lana_test: enterFullScreen: error %s", e.getMessage());
        }
    }

    public static void applyBackground (Context context, Window window, int orientation) {
        // The setting chooses the source: text starting with "background" names a jpg image loaded
        // by ImageHelper, with background_app as fallback; other text is parsed as a decimal color
        // int, so "123" works while "#fff" throws, is only logged, and leaves the old background.
        final String backgroundApp = SettingsHelper.getSettings(context).getBackground();

        if (!StringUtils.isEmpty(backgroundApp)) {
            if (backgroundApp.startsWith("background")) {
                Drawable drawable = ImageHelper.loadDrawable(context, backgroundApp, "jpg",  R.drawable.background_app);
                window.setBackgroundDrawable(drawable);
            } else {
                try {
                    window.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(backgroundApp)));
                } catch (Exception e) {
                    a.a("Lana_test: setupStatusBar: error %s", e.getMessage());
                }
            }

        } else {
            // An empty setting falls back to the bundled drawable that matches the orientation:
            // the landscape variant for ORIENTATION_LANDSCAPE, the portrait one for any other
            // value.
            window.setBackgroundDrawable(orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.background_app_land, null) :
                    ResourcesCompat.getDrawable(context.getResources(), R.drawable.background_app, null));
        }
    }

    public static void applyFallbackBackground (Context context, Window window) {
        try {
            // Reads the dark background color from platform resources; any failure is logged and
            // the background stays unchanged.
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.background_dark)));
        } catch (Exception e) {
            a.a("Lana_test: setupStatusBar: error %s", e.getMessage());
        }
    }

    public static void applyBlackBackground (Context context, Window window) {
        // ResourcesCompat.getDrawable on a color resource yields a drawable of that color.
        window.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.color.black, null));
    }

}
