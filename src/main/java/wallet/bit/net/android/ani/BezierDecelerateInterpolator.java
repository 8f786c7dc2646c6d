/*
 * Eases animations by passing each progress value through one shared cubic bezier curve that slows
 * toward the end.
 */
package wallet.bit.net.android.ani;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

// Decelerating interpolator that follows a cubic bezier curve.
@SuppressWarnings("unused")
public class BezierDecelerateInterpolator implements Interpolator {

    /**
     * Built once and shared by every instance; control points (0.25, 0.1) and (0.25, 1.0) give a
     * fast start and a long ease-out.
     */
    private static Interpolator PATH_INTERPOLATOR = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f);

	@Override
	public float getInterpolation(float input) {
		return PATH_INTERPOLATOR.getInterpolation(input);
	}

}
