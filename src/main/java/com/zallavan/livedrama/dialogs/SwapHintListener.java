/*
 * Callback for the swap-action hint, shaped like EditHintListener. Overrides a, c and e call
 * view.j(true). Overrides b and d record the runnable's "action_swap" key with
 * SettingsHelper.markHintShown, the key HintHelper.showSwapHint checks before posting.
 */
package com.zallavan.livedrama.dialogs;

import com.zallavan.livedrama.helper.SettingsHelper;

import e.d.a.c_2;

class SwapHintListener extends c_2.m_2 {

	final SwapHintRunnable hintRunnable;

	SwapHintListener(SwapHintRunnable hintRunnable) {
		this.hintRunnable = hintRunnable;
	}

	@Override
	public void a(c_2 view) {
		super.a(view);
		view.j(true);
	}

	@Override
	public void b(c_2 view) {
		super.b(view);
		SettingsHelper.markHintShown(hintRunnable.context, hintRunnable.key);
	}

	@Override
	public void c(c_2 view) {
		super.c(view);
		view.j(true);
	}

	@Override
	public void d(c_2 view, boolean userInitiated) {
		super.d(view, userInitiated);
		SettingsHelper.markHintShown(hintRunnable.context, hintRunnable.key);
	}

	@Override
	public void e(c_2 view) {
		super.e(view);
		view.j(true);
	}
}
