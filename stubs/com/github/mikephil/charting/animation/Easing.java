// Stands in for the chart library's Easing (outside code that can't be had); only what the app calls.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuart
    }
}
