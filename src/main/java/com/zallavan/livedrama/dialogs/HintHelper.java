package com.zallavan.livedrama.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.zallavan.livedrama.helper.SettingsHelper;

/**
 * One-time hints. Each key checked here is the one handed to the runnable, so the listener marks
 * the same key that this check reads.
 */
public class HintHelper {

	/**
	 * Shows a one-time hint for the swap action.
	 *
	 * @param context  Context: An Android Context object.
	 * @param activity the current activity
	 */
	public static void showSwapHint(Context context, Activity activity) {

		if (context == null || activity == null) {
			return;
		}

		if (SettingsHelper.isHintShown(context, "action_swap")) {
			return;
		}

		// Posted to the main looper so callers may be on any thread. The hint is built only after
		// the current main-thread work returns.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new SwapHintRunnable(activity, context, "action_swap"));

	}

	/**
	 * Shows a one-time hint for editing the toolbar.
	 *
	 * @param context  Context: An Android Context object.
	 * @param activity the current activity
	 * @param toolbar  the toolbar the hint points at
	 */
	public static void showEditHint(Context context, Activity activity, Toolbar toolbar) {

		if (context == null || activity == null) {
			return;
		}

		if (SettingsHelper.isHintShown(context, "action_edit")) {
			return;
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new EditHintRunnable(activity, toolbar, context, "action_edit"));

	}

}
