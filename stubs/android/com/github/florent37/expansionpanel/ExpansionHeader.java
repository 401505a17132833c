// Stand-in for ExpansionPanel (com.github.florent37:expansionpanel), which no registry serves: own code, written from
// the app's callers.
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * The always-visible title of a panel: a click expands or collapses the ExpansionLayout named by app:expansion_layout,
 * which is looked up among the views around the header.
 */
public class ExpansionHeader extends FrameLayout {

    private final int layoutId;
    private ExpansionLayout expansionLayout;

    public ExpansionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpansionHeader);
        layoutId = a.getResourceId(R.styleable.ExpansionHeader_expansion_layout, View.NO_ID);
        a.recycle();
        setClickable(true);
        setOnClickListener(v -> {
            ExpansionLayout layout = findLayout();
            if (layout != null) layout.toggle();
        });
    }

    private ExpansionLayout findLayout() {
        if (expansionLayout == null && layoutId != View.NO_ID) {
            for (ViewParent parent = getParent(); parent instanceof View && expansionLayout == null; parent = parent.getParent()) {
                View found = ((View) parent).findViewById(layoutId);
                if (found instanceof ExpansionLayout) expansionLayout = (ExpansionLayout) found;
            }
        }
        return expansionLayout;
    }
}
