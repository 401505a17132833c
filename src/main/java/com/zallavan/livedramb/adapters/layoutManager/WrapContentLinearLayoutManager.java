/*
 * A LinearLayoutManager that turns off predictive item animations and catches any
 * IndexOutOfBoundsException from the inherited layout pass, logging its message instead of letting
 * it reach RecyclerView.
 */
package com.zallavan.livedramb.adapters.layoutManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;

public class WrapContentLinearLayoutManager extends LinearLayoutManager
{
	public WrapContentLinearLayoutManager(Context context)
	{
		super(context);
	}

	public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
	{
		super(context, orientation, reverseLayout);
	}

	public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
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
		// If the inherited pass throws partway, its remaining steps are abandoned, and the
		// children wait for the next layout pass.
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
