package com.zallavan.livedramb.adapters.layoutManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentGridLayoutManager extends GridLayoutManager
{

	/**
	 * Catches IndexOutOfBoundsException thrown by the inherited f1 layout pass, logs it and skips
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

	@Override
	public boolean V1()
	{
		return false;
	}


	@Override
	public void f1(RecyclerView.w recycler, RecyclerView.b0 state)
	{
		try
		{
			super.f1(recycler, state);
		}
		catch (IndexOutOfBoundsException e)
		{
			// The log text names the linear manager even though this is the grid one.
			m.a.a.a("kira_test: WrapContentLinearLayoutManager: error = %s", e.getMessage());
		}
	}
}
