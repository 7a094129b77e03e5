// Stand-in for warkiz IndicatorSeekBar: a horizontal seek bar over a float range with tick marks, dragged by touch.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * This stub draws no indicator bubble with the progress, unlike the library's IndicatorSeekBar,
 * which shows one above the thumb by default.
 */
public class IndicatorSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0f, max = 100f, progress = 0f;
    private int tickCount = 0;
    private int color = Color.DKGRAY;
    private final int trackColor = Color.LTGRAY;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) { this(context, null); }

    public IndicatorSeekBar(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setOnSeekChangeListener(OnSeekChangeListener l) { listener = l; }

    /** Colour of the thumb and the filled part of the track. */
    public void x(int color) { this.color = color; invalidate(); }

    public float getMin() { return min; }

    public void setMin(float min) { this.min = min; setProgress(progress); }

    public float getMax() { return max; }

    public void setMax(float max) { this.max = max; setProgress(progress); }

    /** Clamped to min..max; with ticks, snapped to the nearest tick. */
    public void setProgress(float value) {
        float v = Math.max(min, Math.min(max, value));
        if (tickCount > 1 && max > min) {
            float step = (max - min) / (tickCount - 1);
            v = min + Math.round((v - min) / step) * step;
        }
        progress = v;
        invalidate();
    }

    public int getProgress() { return Math.round(progress); }

    public float getProgressFloat() { return progress; }

    public void setTickCount(int count) { tickCount = count; setProgress(progress); }

    public int getTickCount() { return tickCount; }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float pad() { return 12 * getResources().getDisplayMetrics().density; }

    private float xOf(float value) {
        float w = getWidth() - 2 * pad();
        return pad() + (max > min ? (value - min) / (max - min) * w : 0);
    }

    @Override protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, d = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(3 * d);
        paint.setColor(trackColor);
        canvas.drawLine(pad(), cy, getWidth() - pad(), cy, paint);
        paint.setColor(color);
        canvas.drawLine(pad(), cy, xOf(progress), cy, paint);
        if (tickCount > 1) {
            for (int i = 0; i < tickCount; i++) {
                float v = min + (max - min) * i / (tickCount - 1);
                paint.setColor(v <= progress ? color : trackColor);
                canvas.drawCircle(xOf(v), cy, 3 * d, paint);
            }
        }
        paint.setColor(isEnabled() ? color : trackColor);
        canvas.drawCircle(xOf(progress), cy, 8 * d, paint);
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) return false;
        float w = getWidth() - 2 * pad();
        float value = w <= 0 ? min : min + (e.getX() - pad()) / w * (max - min);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgress(value);
                if (listener != null) listener.onStartTrackingTouch(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value);
                if (listener != null) listener.onSeeking(new SeekParams(this, getProgress(), progress, true));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
