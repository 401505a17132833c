/*
 * Extends LinearLayoutManager with three constructors that forward their arguments unchanged to
 * the superclass. V1 always returns false, and f1 is wrapped so that an IndexOutOfBoundsException
 * thrown by the superclass does not reach the caller.
 */
package com.zallavan.livedrama.adapters.layoutManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean V1() {
        return false;
    }

    @Override
    public void f1(RecyclerView.w v, RecyclerView.b0 state) {
        // The catch covers only IndexOutOfBoundsException: its message is handed to m.a.a.a with a
        // format string and f1 then returns normally, while any other exception passes through to
        // the caller.
        try {
            super.f1(v, state);
        } catch (IndexOutOfBoundsException e) {
            m.a.a.a("mira_test: WrapContentLinearLayoutManager: error = %s", e.getMessage());
        }
    }
}
