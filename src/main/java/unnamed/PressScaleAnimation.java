/*
 * Animation that enlarges a view slightly and shrinks it back, as a press effect. initialize
 * stores the view centre once the size is known, and applyTransformation scales uniformly about
 * that point.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PressScaleAnimation extends Animation {

    private float pivotX = 0.0F;

    private float pivotY = 0.0F;

    protected void applyTransformation(float interpolatedTime,
                                       Transformation transformation) {
        // In the first half the scale grows linearly, reaching 1 + 0.4*0.5/2 = 1.1 at t=0.5. In
        // the second half it falls from 1.1 to 1.1 - 0.4*0.5/2 = 1.0 at t=1, so the view ends at
        // its original size.
        if (interpolatedTime <= 0.5F) {
            float scaleValue = 1.0F + 0.4F * interpolatedTime / 2;
            float scaleXValue = 1.0F + 0.4F * interpolatedTime / 2;
            // A pivot of (0,0) means initialize has not run or the view has zero size, so the
            // scale is applied about the matrix origin.
            if (this.pivotX == 0.0F && this.pivotY == 0.0F)
                transformation.getMatrix().setScale(scaleXValue, scaleValue);
            else
                transformation.getMatrix().setScale(scaleXValue, scaleValue,
                        this.pivotX, this.pivotY);
        } else {
            float scaleValue = 1.1F - 0.4F * (interpolatedTime - 0.5F) / 2;
            float scaleXValue = 1.1F - 0.4F * (interpolatedTime - 0.5F) / 2;
            if (this.pivotX == 0.0F && this.pivotY == 0.0F)
                transformation.getMatrix().setScale(scaleXValue, scaleValue);
            else
                transformation.getMatrix().setScale(scaleXValue, scaleValue,
                        this.pivotX, this.pivotY);
        }
    }

    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.pivotX = (0.5F * width);
        this.pivotY = (0.5F * height);
    }
}
