/*
 * Puts a MultiTouchGestureHelper in front of the platform GestureDetector: each touch event goes
 * to the helper's pointer handling first, and only events it does not consume reach the normal
 * gesture detection.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TouchGestureDetector extends GestureDetector {
    MultiTouchGestureHelper touchListener;

    public TouchGestureDetector(Context context, MultiTouchGestureHelper handleMultiTouchHelper) {
        super(context, handleMultiTouchHelper);
        this.touchListener = handleMultiTouchHelper;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result = false;
        if (touchListener != null) {
            result = touchListener.handlePointerEvent(ev);
        }
        // The || short-circuits, so an event the helper consumed never reaches GestureDetector's
        // own handling.
        return result || super.onTouchEvent(ev);
    }

}
