/*
 * Adjusts an activity window: hides the status and navigation bars for immersive full screen, and
 * picks the window background from local settings, orientation or a fixed dark color. From API 30
 * full screen uses WindowInsetsController, and below that the system UI visibility flags.
 */
package com.zallavan.livedramb.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.core.content.res.ResourcesCompat;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.storage.ImageHelper;

import androidx.core.view.WindowCompat;

import timber.log.Timber;

public class WindowUtils {

    public static void enterFullScreen(Window window) {
        // The LAYOUT_ flags let content draw behind the bars so it does not shift when they hide.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Sticky immersive keeps bars hidden again after a swipe shows them.
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            if (window != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Content is laid out behind the system bars, like the LAYOUT_ flags on older
                    // versions, before both bar types are hidden.
                    WindowCompat.setDecorFitsSystemWindows(window, false);
                    WindowInsetsController controller = window.getInsetsController();

                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                } else {
                    window.getDecorView().setSystemUiVisibility(uiOptions);
                }
            }
        } catch (Exception ex) {
            Timber.d("Lana_test: enterFullScreen: error %s", ex.getMessage());
        }
    }

    public static void setupBackground(Context context, Window window, int currentOrientation) {
        // A value starting with "background" loads a jpg through ImageHelper with background_app
        // as fallback, any other non-empty value is parsed as a color int, and an empty value
        // picks the bundled drawable for the orientation.
        String backgroundColor = SettingsStore.getLocalSettings(context).getBackground();
        if (!StringUtils.isEmpty(backgroundColor)) {
            if (backgroundColor.startsWith("background")) {
                window.setBackgroundDrawable(
                        ImageHelper.loadCircularDrawable(context, backgroundColor, "jpg", R.drawable.background_app)
                );
            } else {
                try {
                    // parseInt accepts only signed decimal; "-16777216" gives opaque black, while
                    // "#000000" throws, is logged and leaves the background unchanged.
                    window.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(backgroundColor)));
                } catch (Exception ex) {
                    Timber.d("Lana_test: setupStatusBar: error %s", ex.getMessage());
                }
            }
        } else {
            // Landscape gets background_app_land; portrait and any other orientation get
            // background_app.
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.background_app_land, null));
            } else {
                window.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.background_app, null));
            }
        }
    }

    public static void setDarkBackground(Context context, Window window) {
        try {
            window.setBackgroundDrawable(new ColorDrawable(context.getResources()
                    .getColor(android.R.color.background_dark)));
        } catch (Exception ex) {
            Timber.d("Lana_test: setupStatusBar: error %s", ex.getMessage());
        }
    }

    public static void setBlackBackground(Context context, Window window) {
        // getDrawable on a color resource returns a ColorDrawable of that color.
        window.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.color.black, null));
    }
}
