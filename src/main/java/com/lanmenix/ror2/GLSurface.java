/*
 * Forwards touch input on the game's view to native code. Each event first goes to a
 * ScaleGestureDetector, whose listener reports pinch begin, scale and end with the focus point.
 * The event's action and each pointer's id and coordinates are then copied and forwarded. Every
 * call goes through queueEvent, so native code runs on the GL thread rather than the UI thread.
 */
package com.lanmenix.ror2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The game's view: renders through GLRenderer and hands touches and pinch gestures to native code
 * on the GL thread. It takes focus so that key events reach the activity while it is shown.
 */
public class GLSurface extends GLSurfaceView {
	private final ScaleGestureDetector scaleDetector;

	public GLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRenderer(new GLRenderer());
		setFocusable(true);
		setFocusableInTouchMode(true);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// The detector is reused for later events, so its values are read now on the UI
				// thread, and the queued lambda captures only these copies.
				final float scale = detector.getScaleFactor();
				final float x = detector.getFocusX();
				final float y = detector.getFocusY();
				queueEvent(() -> GLActivity.nativeScaleBegin(scale, x, y));
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				final float scale = detector.getScaleFactor();
				final float x = detector.getFocusX();
				final float y = detector.getFocusY();
				queueEvent(() -> GLActivity.nativeScale(scale, x, y));
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				queueEvent(() -> GLActivity.nativeScaleEnd());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector is fed first, so any scale call this event causes is queued ahead of its
		// nativeTouch.
		scaleDetector.onTouchEvent(event);

		final int motion = event.getActionMasked();
		final int count = event.getPointerCount();
		// New arrays are made for each event because the queued lambda runs later and must not see
		// the next event's values. Coordinates are truncated to int.
		final int[] fingerIds = new int[count];
		final int[] x = new int[count];
		final int[] y = new int[count];
		for (int i = 0; i < count; i++) {
			fingerIds[i] = event.getPointerId(i);
			x[i] = (int) event.getX(i);
			y[i] = (int) event.getY(i);
		}
		queueEvent(() -> GLActivity.nativeTouch(motion, count, fingerIds, x, y));
		return true;
	}
}
