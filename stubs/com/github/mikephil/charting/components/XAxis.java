// Stands in for the chart library's XAxis (outside code that can't be had); only what the app
// calls, under the names the app calls them.
package com.github.mikephil.charting.components;

/**
 * Settings of the x axis: position, line width, label size and colour, vertical grid lines and
 * their colour, labels skipped between two drawn ones.
 */
public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    public XAxisPosition position = XAxisPosition.BOTTOM;
    public float lineWidth = 1f;
    public float textSize = 10f;
    public boolean drawGridLines = true;
    public int gridColor = 0xffcccccc;
    public int textColor = 0xff000000;
    /** Labels left out between two drawn ones; -1 lets the chart choose. */
    public int labelSkip = -1;
    public boolean drawAxisLine = true;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Axis line width. */
    public void a(float width) {
        lineWidth = width;
    }

    /** Label text size. */
    public void b(float size) {
        // Kept as given; the library clamps text size to 6–24 dp and converts it to pixels.
        textSize = size;
    }

    /** Draws the grid lines across the x axis. */
    public void a(boolean draw) {
        drawGridLines = draw;
    }

    /** Grid line colour. */
    public void a(int color) {
        gridColor = color;
    }

    /** Label colour. */
    public void b(int color) {
        textColor = color;
    }

    /** Labels to skip between two drawn ones. */
    public void c(int skip) {
        labelSkip = skip;
    }

    /** Draws the axis line. */
    public void b(boolean draw) {
        drawAxisLine = draw;
    }
}
