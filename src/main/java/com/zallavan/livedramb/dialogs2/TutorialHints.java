/*
 * One-time coach-mark hints that highlight a toolbar menu item with a tap-target overlay. Each
 * method checks a per-hint flag in SettingsStore and returns early if it is set. Otherwise it
 * posts the overlay to the main thread, and the listener writes the flag when the overlay is
 * cancelled or dismissed. The two methods share the same styling and listener logic. They differ
 * only in the hint key, the menu item, the message, and where the toolbar comes from.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.util.SettingsStore;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public class TutorialHints {
    /**
     * Targets the action_swap item on the toolbar of LiveActivity's static instance. That instance
     * is read inside the posted runnable, not at call time, so it must still be non-null when the
     * runnable runs.
     */
    public static void showSwapHint(final Context context, final Activity activity) {
        // A null context or activity makes the call a silent no-op, without recording the hint as
        // shown.
        if (context == null || activity == null) {
            return;
        }
        // Each hint is shown only once
        if (SettingsStore.isHintShown(context, "action_swap")) {
            return;
        }

        // Posting to the main looper makes the method callable from any thread. The overlay is
        // then built on the UI thread after the current message finishes.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TapTarget target = TapTarget.forToolbarMenuItem(LiveActivity.getInstance().toolbar, R.id.action_swap, context.getResources().getString(R.string.message_swap_chat));

                // This styling block is duplicated in showEditHint, so changing the look means
                // editing both.
                target.outerCircleColor(R.color.colorAccent);
                target.outerCircleAlpha(0.96f);
                target.targetCircleColor(R.color.white);
                target.titleTextSize(20);
                target.titleTextColor(R.color.white);
                target.descriptionTextSize(10);
                target.descriptionTextColor(R.color.white);
                target.textColor(R.color.white);
                target.textTypeface(Typeface.SANS_SERIF);
                target.dimColor(R.color.black);
                target.drawShadow(true);
                // cancelable(true) lets a tap outside the overlay cancel it. That goes through
                // onTargetCancel below, which records the hint.
                target.cancelable(true);
                target.tintTarget(true);
                target.transparentTarget(true);
                target.targetRadius(20);


                // Clicks that only dismiss the hint do not mark it seen; only onTargetCancel and
                // onTargetDismissed do, so it can show again next time.
                TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
                    @Override
                    public void onOuterCircleClick(TapTargetView t) {
                        super.onOuterCircleClick(t);
                        t.dismiss(true);
                    }

                    @Override
                    public void onTargetCancel(TapTargetView t) {
                        super.onTargetCancel(t);
                        // Writing the flag here is what makes the isHintShown check above return
                        // early on later calls.
                        SettingsStore.markHintShown(context, "action_swap");
                    }

                    @Override
                    public void onTargetClick(TapTargetView t) {
                        super.onTargetClick(t);
                        t.dismiss(true);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView t, boolean isInside) {
                        super.onTargetDismissed(t, isInside);
                        SettingsStore.markHintShown(context, "action_swap");
                    }

                    @Override
                    public void onTargetLongClick(TapTargetView t) {
                        super.onTargetLongClick(t);
                        t.dismiss(true);
                    }
                });
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Same flow as showSwapHint, but for action_edit on the toolbar the caller passes in, so it
     * does not depend on LiveActivity. The toolbar is captured and first used when the runnable
     * runs.
     */
    public static void showEditHint(final Context context, final Activity activity, final Toolbar toolbar) {
        if (context == null || activity == null) {
            return;
        }
        if (SettingsStore.isHintShown(context, "action_edit")) {
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TapTarget target = TapTarget.forToolbarMenuItem(toolbar, R.id.action_edit, context.getResources().getString(R.string.message_drag_and_drop));

                target.outerCircleColor(R.color.colorAccent);
                target.outerCircleAlpha(0.96f);
                target.targetCircleColor(R.color.white);
                target.titleTextSize(20);
                target.titleTextColor(R.color.white);
                target.descriptionTextSize(10);
                target.descriptionTextColor(R.color.white);
                target.textColor(R.color.white);
                target.textTypeface(Typeface.SANS_SERIF);
                target.dimColor(R.color.black);
                target.drawShadow(true);
                target.cancelable(true);
                target.tintTarget(true);
                target.transparentTarget(true);
                target.targetRadius(20);


                // Same listener shape as showSwapHint. The cancel and dismissed callbacks record
                // action_edit as shown, and the click callbacks only close the overlay.
                TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
                    @Override
                    public void onOuterCircleClick(TapTargetView t) {
                        super.onOuterCircleClick(t);
                        t.dismiss(true);
                    }

                    @Override
                    public void onTargetCancel(TapTargetView t) {
                        super.onTargetCancel(t);
                        SettingsStore.markHintShown(context, "action_edit");
                    }

                    @Override
                    public void onTargetClick(TapTargetView t) {
                        super.onTargetClick(t);
                        t.dismiss(true);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView t, boolean isInside) {
                        super.onTargetDismissed(t, isInside);
                        SettingsStore.markHintShown(context, "action_edit");
                    }

                    @Override
                    public void onTargetLongClick(TapTargetView t) {
                        super.onTargetLongClick(t);
                        t.dismiss(true);
                    }
                });
            }
        };
        mainHandler.post(runnable);
    }
}
