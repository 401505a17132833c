// Stand-in for ColorPicker (com.github.QuadFlask:colorpicker), which no registry serves: own code, written from the
// app's callers.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: rings of swatches (hue around the circle, saturation from the centre out, `density` swatches on the
 * outer ring). A tap selects the nearest swatch, which is drawn with a ring around it.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int density;
    private int selectedColor;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        this.density = Math.max(2, density);
        this.selectedColor = initialColor;
        setMinimumHeight((int) (240 * getResources().getDisplayMetrics().density));
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int rings() {
        return Math.max(1, density / 3);
    }

    /** Colour of swatch i on ring r (ring 0 is the white centre). */
    private int colorAt(int ring, int i, int count) {
        if (ring == 0) return Color.WHITE;
        return Color.HSVToColor(new float[]{360f * i / count, (float) ring / rings(), 1f});
    }

    private int countOnRing(int ring) {
        return ring == 0 ? 1 : Math.max(3, density * ring / rings());
    }

    private float ringRadius(int ring) {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f * ring / rings();
    }

    private float swatchRadius(int ring) {
        float step = Math.min(getWidth(), getHeight()) / 2f * 0.9f / rings();
        // FLOWER: swatches grow from the centre out
        return step * (0.25f + 0.2f * ring / rings());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int r = 0; r <= rings(); r++) {
            int n = countOnRing(r);
            for (int i = 0; i < n; i++) {
                double angle = 2 * Math.PI * i / n;
                float x = cx + (float) (ringRadius(r) * Math.cos(angle)), y = cy + (float) (ringRadius(r) * Math.sin(angle));
                int color = colorAt(r, i, n);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawCircle(x, y, swatchRadius(r), paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(4);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(x, y, swatchRadius(r) + 3, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        double best = Double.MAX_VALUE;
        for (int r = 0; r <= rings(); r++) {
            int n = countOnRing(r);
            for (int i = 0; i < n; i++) {
                double angle = 2 * Math.PI * i / n;
                double dx = cx + ringRadius(r) * Math.cos(angle) - event.getX(), dy = cy + ringRadius(r) * Math.sin(angle) - event.getY();
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    selectedColor = colorAt(r, i, n);
                }
            }
        }
        invalidate();
        return true;
    }
}
