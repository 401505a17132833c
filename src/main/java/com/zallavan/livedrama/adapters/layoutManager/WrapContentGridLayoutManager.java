/*
 * Extends GridLayoutManager with two constructors that pass their arguments straight to the
 * superclass. V1 always returns false, and f1 is wrapped so that an IndexOutOfBoundsException from
 * the superclass does not reach the caller.
 */
package com.zallavan.livedrama.adapters.layoutManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean V1() {
        return false;
    }

    @Override
    public void f1(RecyclerView.w v, RecyclerView.b0 state) {
        // Only IndexOutOfBoundsException is caught: its message goes to m.a.a.a and f1 returns
        // normally, while any other exception still propagates.
        try {
            super.f1(v, state);
        } catch (IndexOutOfBoundsException e) {
            m.a.a.a("mira_test: WrapContentLinearLayoutManager: error = %s", e.getMessage());
        }
    }
}
