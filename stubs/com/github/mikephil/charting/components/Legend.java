// Stands in for the chart library's Legend (outside code that can't be had); only what the app
// calls, under the names the app calls them.
package com.github.mikephil.charting.components;

/**
 * The legend naming each data set: position, form, text colour and size.
 */
public class Legend {

    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    public enum LegendForm {
        LINE
    }

    public LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    public LegendForm form = LegendForm.LINE;
    public int textColor = 0xff000000;
    public float textSize = 10f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    /** Text colour. */
    public void b(int color) {
        textColor = color;
    }

    /** Text size. */
    public void b(float size) {
        // Kept as given; the library clamps text size to 6–24 dp and converts it.
        textSize = size;
    }
}
