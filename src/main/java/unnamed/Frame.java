/*
 * Holds one decoded frame bitmap together with how long it shows; the bitmap is fixed once built,
 * while the delay can be changed afterwards.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * One frame of an animated image and how long it shows, in milliseconds.
 */
public class Frame {

    private final Bitmap bitmap;
    private int delay;

    public Frame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
