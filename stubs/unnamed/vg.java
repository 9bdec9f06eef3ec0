// Stands in for the chart library's line data set (outside code that can't be had, shrunk into
// the app's root package as vg); only what the app calls.
package unnamed;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/**
 * One line of a chart: its points, label and drawing settings.
 */
public class vg {

    public List<ve> entries;
    public String label;
    public int lineColor = 0xff000000;
    public int circleColor = 0xff000000;
    public int highlightColor = 0xff000000;
    public int fillColor = 0xffcccccc;
    public int fillAlpha = 85;
    public float lineWidth = 1f;
    public float circleSize = 4f;
    public boolean drawCircleHole = true;
    public float valueTextSize = 10f;
    public boolean drawFilled;
    public ValueFormatter valueFormatter;

    public vg(List<ve> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Line colour. */
    public void d(int color) {
        lineColor = color;
    }

    /** Circle colour. */
    public void f(int color) {
        circleColor = color;
    }

    /** Colour of marked points. */
    public void h(int color) {
        highlightColor = color;
    }

    /** Fill colour below the line. */
    public void i(int color) {
        fillColor = color;
    }

    /** Fill alpha, 0..255. */
    public void j(int alpha) {
        fillAlpha = alpha;
    }

    /** Line width. */
    public void c(float width) {
        // Stores the width as given, while the library's data set clamps it to 0.2..10 and
        // converts dp to pixels.
        lineWidth = width;
    }

    /** Circle radius. */
    public void b(float size) {
        // Stored as given; the library converts the radius from dp to pixels.
        circleSize = size;
    }

    /** Draws a hole in the circles. */
    public void b(boolean hole) {
        drawCircleHole = hole;
    }

    /** Value text size. */
    public void a(float size) {
        valueTextSize = size;
    }

    /** Fills the area below the line. */
    public void c(boolean filled) {
        drawFilled = filled;
    }

    public void a(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
