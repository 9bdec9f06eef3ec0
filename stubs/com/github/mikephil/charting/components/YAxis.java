// Stands in for the chart library's YAxis (outside code that can't be had); only what the app
// calls, under the names the app calls them.
package com.github.mikephil.charting.components;

/**
 * Settings of a y axis: space below the lowest value, label size and colour, grid lines, axis
 * line, start at zero, enabled, top value.
 */
public class YAxis {

    public float spaceBottom;
    public float textSize = 10f;
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public int textColor = 0xff000000;
    public boolean startAtZero;
    public boolean enabled = true;
    /** Top of the axis; NaN lets the chart take the largest value. */
    public float axisMax = Float.NaN;

    /** Space below the lowest value, in percent of the range. */
    public void c(float percent) {
        spaceBottom = percent;
    }

    /** Label text size. */
    public void b(float size) {
        // Kept as given; the library clamps text size to 6–24 dp and converts it to pixels.
        textSize = size;
    }

    /** Draws the grid lines across the y axis. */
    public void a(boolean draw) {
        drawGridLines = draw;
    }

    /** Draws the axis line. */
    public void c(boolean draw) {
        drawAxisLine = draw;
    }

    /** Label colour. */
    public void b(int color) {
        textColor = color;
    }

    /** Starts the axis at zero. */
    public void e(boolean zero) {
        startAtZero = zero;
    }

    /** Shows the axis. */
    public void d(boolean show) {
        enabled = show;
    }

    /** Top value of the axis. */
    public void d(float max) {
        axisMax = max;
    }
}
