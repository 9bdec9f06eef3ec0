// Stands in for the chart library's ValueFormatter (outside code that can't be had); only what the app calls.
package com.github.mikephil.charting.utils;

/**
 * Turns a data value into the text drawn next to its point.
 */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
