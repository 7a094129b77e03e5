// Stand-in for MPAndroidChart's PieChart: draws each entry of its data as a slice (with a hole) and a legend of labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieEntry;
import y3.j_2;
import y3.k_2;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private j_2 data;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean drawEntryLabels = true;
    private int holeColor = Color.WHITE;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * The description is returned but never drawn, unlike MPAndroidChart, which draws an enabled
     * description's text.
     */
    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public void setExtraLeftOffset(float offset) { extraLeft = dp(offset); }
    public void setExtraTopOffset(float offset) { extraTop = dp(offset); }
    public void setExtraRightOffset(float offset) { extraRight = dp(offset); }
    public void setExtraBottomOffset(float offset) { extraBottom = dp(offset); }

    public boolean isRotationEnabled() { return rotationEnabled; }
    /**
     * The rotation and highlight flags are only stored; unlike MPAndroidChart, this view neither
     * rotates nor highlights on touch.
     */
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; invalidate(); }

    public void setHoleColor(int color) { holeColor = color; invalidate(); }

    public void setData(j_2 data) {
        this.data = data;
        if (data != null) data.a();
        invalidate();
    }

    public j_2 getData() { return data; }

    private float dp(float value) { return value * getResources().getDisplayMetrics().density; }

    private int entryCount() {
        int n = 0;
        if (data != null) for (k_2 set : data.i) n += set.entries.size();
        return n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null data this stub draws nothing, while MPAndroidChart draws its no-data text.
        if (data == null || data.getYValueSum() <= 0f) return;
        float textSize = dp(12);
        float lineHeight = textSize * 1.6f;
        float legendHeight = legend != null ? entryCount() * lineHeight : 0f;
        float left = getPaddingLeft() + extraLeft, top = getPaddingTop() + extraTop;
        float width = getWidth() - getPaddingRight() - extraRight - left;
        float height = getHeight() - getPaddingBottom() - extraBottom - top - legendHeight;
        float size = Math.min(width, height);
        if (size <= 0f) return;
        float cx = left + width / 2f, cy = top + height / 2f;
        oval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);

        float total = data.getYValueSum();
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        for (k_2 set : data.i) {
            for (int n = 0; n < set.entries.size(); n++) {
                PieEntry e = set.entries.get(n);
                float sweep = e.getValue() / total * 360f;
                paint.setColor(set.colorAt(n));
                canvas.drawArc(oval, angle, sweep, true, paint);
                float mid = (float) Math.toRadians(angle + sweep / 2f);
                float r = size * 0.38f;
                float tx = cx + (float) Math.cos(mid) * r, ty = cy + (float) Math.sin(mid) * r;
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);
                // Values are cut to whole numbers (2.7 draws "2"), not formatted by a
                // ValueFormatter as in MPAndroidChart.
                if (set.j && e.getValue() > 0f) canvas.drawText(String.valueOf((int) e.getValue()), tx, ty, paint);
                if (drawEntryLabels && e.getValue() > 0f && e.getLabel() != null) canvas.drawText(e.getLabel(), tx, ty + textSize, paint);
                angle += sweep;
            }
        }
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, size * 0.25f, paint);

        // Legend: a colour square and the label of each entry, one a line under the pie.
        float y = top + height + lineHeight;
        paint.setTextAlign(Paint.Align.LEFT);
        for (k_2 set : data.i) {
            for (int n = 0; n < set.entries.size(); n++) {
                paint.setColor(set.colorAt(n));
                canvas.drawRect(left, y - textSize, left + textSize, y, paint);
                paint.setColor(legend.e);
                String label = set.entries.get(n).getLabel();
                canvas.drawText(label == null ? "" : label, left + textSize * 1.6f, y, paint);
                y += lineHeight;
            }
        }
    }
}
