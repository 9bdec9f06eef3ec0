// Stands in for the chart library's LineChart (outside code that can't be had); only what the app
// calls. It draws the lines plainly: grid background, lines with circles, marked values, x labels
// and the legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import unnamed.ve;
import unnamed.vf;
import unnamed.vg;

public class LineChart extends View {

    private XAxis xAxis = new XAxis();
    private YAxis axisLeft = new YAxis();
    private YAxis axisRight = new YAxis();
    private Legend legend = new Legend();
    private vf data;
    private boolean drawGridBackground;
    private int gridBackgroundColor = 0xfff0f0f0;
    private String description = "";
    private String noDataText = "";
    private float extraLeftOffset;
    private float extraRightOffset;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        noDataText = text;
    }

    /**
     * Highlight, touch, drag, scale and pinch settings do nothing in this stub, unlike the
     * library, where they switch those interactions on or off.
     */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setExtraLeftOffset(float offset) {
        extraLeftOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = offset;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(vf data) {
        this.data = data;
        invalidate();
    }

    /**
     * Shows the lines at once (no animation).
     */
    public void animateX(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    private float px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = data == null || data.xVals == null ? 0 : data.xVals.size();
        if (count == 0) {
            paint.setColor(0xff999999);
            paint.setTextSize(px(12));
            paint.setTextAlign(Paint.Align.CENTER);
            // Only the setNoDataTextDescription text is drawn here; the library also draws its own
            // no-data message above it.
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float labelSize = px(xAxis.textSize);
        float legendSize = px(legend.textSize);
        float left = getPaddingLeft() + extraLeftOffset;
        float right = getWidth() - getPaddingRight() - extraRightOffset;
        float top = getPaddingTop() + labelSize * 2;
        float bottom = getHeight() - getPaddingBottom() - labelSize * 2 - legendSize * 2;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Only axisMax and startAtZero of the left axis shape the range here; spaceBottom, y
        // labels, y grid lines and the right axis go unused, while the library pads the range and
        // draws both axes.
        float max = axisLeft.axisMax;
        float min = axisLeft.startAtZero ? 0 : Float.MAX_VALUE;
        for (vg set : data.dataSets) {
            for (ve e : set.entries) {
                if (Float.isNaN(axisLeft.axisMax)) {
                    max = Float.isNaN(max) ? e.value : Math.max(max, e.value);
                }
                if (!Float.isNaN(e.value)) {
                    min = Math.min(min, e.value);
                }
            }
        }
        if (Float.isNaN(max) || max <= min) {
            max = min + 1;
        }
        float step = count > 1 ? (right - left) / (count - 1) : 0;

        // x labels and vertical grid lines
        int skip = xAxis.labelSkip >= 0 ? xAxis.labelSkip : Math.max(0, count / 7 - 1);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // With labelSkip at -1 the stub skips count / 7 - 1 labels: 30 points give skip 3, so
        // labels at 0, 4, 8 …; the library derives the skip from measured label widths instead.
        for (int i = 0; i < count; i += skip + 1) {
            float x = count > 1 ? left + step * i : (left + right) / 2;
            if (xAxis.drawGridLines) {
                paint.setColor(xAxis.gridColor);
                paint.setStrokeWidth(xAxis.lineWidth);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(xAxis.textColor);
            canvas.drawText(data.xVals.get(i), x, bottom + labelSize * 1.5f, paint);
        }

        // Legend entries start at the left edge here whatever legend.position says; the library
        // centres them for BELOW_CHART_CENTER.
        float legendX = left;
        for (vg set : data.dataSets) {
            Path line = new Path();
            Path fill = new Path();
            boolean started = false;
            float lastX = left;
            for (ve e : set.entries) {
                if (Float.isNaN(e.value)) {
                    continue;
                }
                float x = count > 1 ? left + step * e.xIndex : (left + right) / 2;
                float y = bottom - (e.value - min) / (max - min) * (bottom - top);
                if (!started) {
                    line.moveTo(x, y);
                    fill.moveTo(x, bottom);
                    started = true;
                } else {
                    line.lineTo(x, y);
                }
                fill.lineTo(x, y);
                lastX = x;
            }
            if (set.drawFilled && started) {
                fill.lineTo(lastX, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.fillColor);
                paint.setAlpha(set.fillAlpha);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(px(set.lineWidth));
            paint.setColor(set.lineColor);
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(px(set.valueTextSize));
            for (ve e : set.entries) {
                if (Float.isNaN(e.value)) {
                    continue;
                }
                float x = count > 1 ? left + step * e.xIndex : (left + right) / 2;
                float y = bottom - (e.value - min) / (max - min) * (bottom - top);
                paint.setColor(e.marked ? set.highlightColor : set.circleColor);
                canvas.drawCircle(x, y, px(set.circleSize) / 2, paint);
                if (e.showValue) {
                    String text = set.valueFormatter != null ? set.valueFormatter.getFormattedValue(e.value) : String.valueOf(e.value);
                    canvas.drawText(text, x, y - px(set.circleSize), paint);
                }
            }

            // legend: a short line in the set's colour, then its label
            float legendY = getHeight() - getPaddingBottom() - legendSize;
            paint.setStrokeWidth(px(2));
            paint.setColor(set.lineColor);
            canvas.drawLine(legendX, legendY - legendSize / 3, legendX + legendSize, legendY - legendSize / 3, paint);
            paint.setTextSize(legendSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(legend.textColor);
            canvas.drawText(set.label, legendX + legendSize * 1.5f, legendY, paint);
            legendX += legendSize * 2 + paint.measureText(set.label) + legendSize;
            paint.setTextAlign(Paint.Align.CENTER);
        }
        if (description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xff999999);
            canvas.drawText(description, right, top - labelSize / 2, paint);
        }
    }
}
