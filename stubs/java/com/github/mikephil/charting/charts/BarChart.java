/*
 * Unlike MPAndroidChart, this view draws only the bars and their value labels: the legend, the
 * right axis, the grid lines setting and the axis formatter are kept but never drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart's bar chart (not served here): a plain view that draws each series'
 * bars side by side at their x index, scaled to the left axis' top value, each labelled with its
 * series' formatter. animateY only redraws.
 */
public class BarChart extends View {
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description;
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /**
     * Unlike MPAndroidChart, which grows the bars over the given duration, this ignores the
     * duration and redraws at once.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXVals().isEmpty() || data.getDataSets().isEmpty()) {
            return;
        }
        float max = axisLeft.getAxisMaxValue() > 0 ? axisLeft.getAxisMaxValue() : data.getYMax();
        if (max <= 0) {
            return;
        }
        int sets = data.getDataSets().size();
        float slot = (float) getWidth() / data.getXVals().size();
        float barWidth = slot / (sets + 1);
        float height = getHeight();
        paint.setTextSize(height / 12f);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSets().get(s);
            ValueFormatter formatter = set.getValueFormatter();
            for (BarEntry entry : set.getEntries()) {
                float left = entry.getXIndex() * slot + barWidth * (s + 0.5f);
                float top = height - entry.getVal() / max * height;
                paint.setColor(set.getColor());
                canvas.drawRect(left, top, left + barWidth, height, paint);
                if (formatter != null) {
                    canvas.drawText(formatter.getFormattedValue(entry.getVal()), left, top, paint);
                }
            }
        }
    }
}
