/*
 * Two detectors share zoom, fitType and matrix. A pinch copies the fitted image matrix into matrix
 * and switches to the MATRIX scale type. Later pinch steps and scrolls post changes onto that
 * matrix. Zooming back to 1, or a size change, restores fitType. onTouchEvent feeds every event to
 * the scaler, and to the gesture detector only while no pinch is in progress.
 */
package jp.gartador.yakinikusakura.common.custom_layout;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers and pans while zoomed. It starts with the scale type
 * it is given; the first pinch continues from that fit, and a change of size fits it anew. Taps
 * go to the double-tap listener.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4.0f;

	private final GestureDetector gestures;
	private final ScaleGestureDetector scaler;
	private final Matrix matrix = new Matrix();
	private ScaleType fitType = ScaleType.FIT_CENTER;
	private float zoom = 1.0f;

	public TouchImageView(Context context) {
		super(context);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// This runs only when not already zoomed: it remembers the fit to return to and
				// restarts the zoom count from it.
				if (getScaleType() != ScaleType.MATRIX) {
					fitType = getScaleType();
					zoom = 1.0f;
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps each step so the running zoom stays between 1 and MAX_ZOOM; at zoom 3, a
				// detector factor of 2 becomes 4/3, so zoom lands on 4.
				float factor = Math.max(1.0f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
				zoom *= factor;
				if (zoom <= 1.0f) {
					// back at the fit: drop any panning with it
					setScaleType(fitType);
					return true;
				}
				if (getScaleType() != ScaleType.MATRIX) {
					// Copying the fitted image matrix before the switch lets the zoom continue
					// from what is on screen instead of jumping to the unscaled image.
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scrolling is refused while the image is at its fit, so a fitted image never
				// pans.
				if (getScaleType() != ScaleType.MATRIX || zoom <= 1.0f) {
					return false;
				}
				matrix.postTranslate(-dx, -dy);
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		gestures.setOnDoubleTapListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getScaleType() == ScaleType.MATRIX) {
			setScaleType(fitType);
		}
		// Zoom restarts at 1 because the fit for the new size replaces the old matrix.
		zoom = 1.0f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While pinching or zoomed in, the moves are this view's and not a scrolling parent's.
		if (getParent() != null && (event.getPointerCount() > 1 || zoom > 1.0f)) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaler.onTouchEvent(event);
		if (!scaler.isInProgress()) {
			gestures.onTouchEvent(event);
		}
		// Always consumes the event, so the detectors see the whole gesture from its down event
		// on.
		return true;
	}
}
