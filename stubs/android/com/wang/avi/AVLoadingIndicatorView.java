// Stand-in for AVLoadingIndicatorView (com.wang.avi:library), which no registry serves: own code, written from the
// app's callers (they only show and hide it with setVisibility).
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A busy indicator: three dots, one highlighted in turn, redrawn while the view is shown on screen. */
public class AVLoadingIndicatorView extends View {

    private static final long STEP_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumWidth((int) (48 * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (16 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth() / 6f, getHeight() / 2f);
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == step ? 0xFF1E88E5 : 0xFF90CAF9);
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, radius, paint);
        }
        if (isShown()) {
            step = (step + 1) % 3;
            postInvalidateDelayed(STEP_MS);
        }
    }
}
