/*
 * Builds the swap-action hint target and shows it with a SwapHintListener. HintHelper.showSwapHint
 * posts it to a main-looper Handler after checking the "action_swap" key. Unlike EditHintRunnable
 * it is not given a toolbar: when run executes it reads the toolbar field of
 * LiveActivity.getInstance(), so a LiveActivity instance must exist at that moment.
 */
package com.zallavan.livedrama.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.zallavan.livedrama.activities.LiveActivity;
import com.zallavan.livedramb.R;

import e.d.a.b;
import e.d.a.c_2;

final class SwapHintRunnable implements Runnable {

	final Activity activity;
	final Context context;
	final String key;

	SwapHintRunnable(Activity activity, Context context, String key) {
		this.activity = activity;
		this.context = context;
		this.key = key;
	}

	@Override
	public void run() {
		// Builds and styles the hint target around the swap action
		b tapTarget = b.l(LiveActivity.getInstance().toolbar, R.id.action_swap, context.getResources().getString(R.string.message_swap_chat));
		tapTarget.p(R.color.colorAccent);
		tapTarget.o(0.96f);
		tapTarget.r(R.color.white);
		tapTarget.z(20);
		tapTarget.x(R.color.white);
		tapTarget.f(10);
		tapTarget.d(R.color.white);
		tapTarget.u(R.color.white);
		tapTarget.v(Typeface.SANS_SERIF);
		tapTarget.h(R.color.black);
		tapTarget.k(true);
		tapTarget.b(true);
		tapTarget.w(true);
		tapTarget.B(true);
		tapTarget.t(20);
		// The listener receives this instance so it can read the context and key when marking the
		// hint shown.
		c_2.w(activity, tapTarget, new SwapHintListener(SwapHintRunnable.this));
	}

}
