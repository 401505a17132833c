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

import e.d.a.b;
import e.d.a.c_2;

/**
 * Feature-discovery hints for toolbar actions. Each is shown once per install, tracked by its
 * action name in SettingsStore.
 */
public class TutorialHints {
    public static void showSwapHint(final Context context, final Activity activity) {
        if (context == null || activity == null) {
            return;
        }
        // Each hint is shown only once
        if (SettingsStore.isHintShown(context, "action_swap")) {
            return;
        }

        // Posted to the main thread so the hint is built after the toolbar has laid out its menu
        // items.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // LiveActivity must exist when this runs, or the toolbar lookup fails.
                b target = b.l(LiveActivity.getInstance().toolbar, R.id.action_swap, context.getResources().getString(R.string.message_swap_chat));

                target.p(R.color.colorAccent);
                target.o(0.96f);
                target.r(R.color.white);
                target.z(20);
                target.x(R.color.white);
                target.f(10);
                target.d(R.color.white);
                target.u(R.color.white);
                target.v(Typeface.SANS_SERIF);
                target.h(R.color.black);
                target.k(true);
                target.b(true);
                target.w(true);
                target.B(true);
                target.t(20);


                // Clicks that only dismiss the hint do not mark it seen; only the b and d
                // callbacks do, so it can show again next time.
                c_2.w(activity, target, new c_2.m_2() {
                    @Override
                    public void a(c_2 t) {
                        super.a(t);
                        // Passing true here dismisses the hint.
                        t.j(true);
                    }

                    @Override
                    public void b(c_2 t) {
                        super.b(t);
                        SettingsStore.markHintShown(context, "action_swap");
                    }

                    @Override
                    public void c(c_2 t) {
                        super.c(t);
                        t.j(true);
                    }

                    @Override
                    public void d(c_2 t, boolean isInside) {
                        super.d(t, isInside);
                        SettingsStore.markHintShown(context, "action_swap");
                    }

                    @Override
                    public void e(c_2 t) {
                        super.e(t);
                        t.j(true);
                    }
                });
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Same as the swap hint but for the given toolbar's edit action, marked under "action_edit".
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
                b target = b.l(toolbar, R.id.action_edit, context.getResources().getString(R.string.message_drag_and_drop));

                target.p(R.color.colorAccent);
                target.o(0.96f);
                target.r(R.color.white);
                target.z(20);
                target.x(R.color.white);
                target.f(10);
                target.d(R.color.white);
                target.u(R.color.white);
                target.v(Typeface.SANS_SERIF);
                target.h(R.color.black);
                target.k(true);
                target.b(true);
                target.w(true);
                target.B(true);
                target.t(20);


                c_2.w(activity, target, new c_2.m_2() {
                    @Override
                    public void a(c_2 t) {
                        super.a(t);
                        t.j(true);
                    }

                    @Override
                    public void b(c_2 t) {
                        super.b(t);
                        SettingsStore.markHintShown(context, "action_edit");
                    }

                    @Override
                    public void c(c_2 t) {
                        super.c(t);
                        t.j(true);
                    }

                    @Override
                    public void d(c_2 t, boolean isInside) {
                        super.d(t, isInside);
                        SettingsStore.markHintShown(context, "action_edit");
                    }

                    @Override
                    public void e(c_2 t) {
                        super.e(t);
                        t.j(true);
                    }
                });
            }
        };
        mainHandler.post(runnable);
    }
}
