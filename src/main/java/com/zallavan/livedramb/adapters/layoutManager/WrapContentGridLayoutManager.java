/*
 * A GridLayoutManager that turns off predictive item animations and stops an
 * IndexOutOfBoundsException in its layout pass from propagating to RecyclerView.
 */
package com.zallavan.livedramb.adapters.layoutManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;

public class WrapContentGridLayoutManager extends GridLayoutManager
{

	/**
	 * Catches IndexOutOfBoundsException thrown by the inherited onLayoutChildren layout pass, logs it and skips
	 * that pass.
	 */
	public WrapContentGridLayoutManager(Context context, int spanCount)
	{
		super(context, spanCount);
	}

	public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Returning false means RecyclerView runs no predictive item animations with this layout
	 * manager.
	 */
	@Override
	public boolean supportsPredictiveItemAnimations()
	{
		return false;
	}


	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
	{
		// If the inherited pass throws partway, its remaining steps do not run, so children can
		// stay partly laid out until the next layout pass.
		try
		{
			super.onLayoutChildren(recycler, state);
		}
		catch (IndexOutOfBoundsException e)
		{
			Timber.d("kira_test: WrapContentLinearLayoutManager: error = %s", e.getMessage());
		}
	}
}
