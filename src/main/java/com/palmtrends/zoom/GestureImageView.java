/*
 * The image matrix is a base matrix that fits the drawable, centred, inside the padding, followed
 * by a supplementary matrix that holds the user's zoom and pan; apply recombines them after every
 * change. A new drawable, a new bitmap or a size change resets both to 1x. Touches go to the scale
 * detector first, and to the gesture detector only while no pinch runs. setZoomed is the one place
 * that locks the pager and calls the callback, and it acts only when the zoomed state flips.
 */
package com.palmtrends.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.palmtrends.baseview.ImageDetailViewPager;

/**
 * A picture that fits the view and can be zoomed: pinch zooms (1x to 4x), a double tap toggles
 * 1x / 2x, a drag moves a zoomed picture, a single tap is a click. While zoomed (or pinched), the
 * pager given by setViewPager is locked and the callback hears of each change.
 */
public class GestureImageView extends ImageView {
	static final float MAX_SCALE = 4f;
	static final float DOUBLE_TAP_SCALE = 2f;

	public interface OnPageChangeCallback {
		void onZoomChanged(boolean zoomed);
	}

	/**
	 * Fit of the drawable to the view; rebuilt only by resetZoom.
	 */
	private Matrix mBase;
	/**
	 * User zoom and pan, applied after mBase.
	 */
	private Matrix mSupp;
	/**
	 * mBase followed by mSupp, the matrix actually drawn.
	 */
	private Matrix mDraw;
	/**
	 * Zoom of mSupp relative to the fitted picture, kept between 1 and MAX_SCALE.
	 */
	private float mScale = 1f;
	private boolean mZoomed;
	private ImageDetailViewPager mPager;
	private OnPageChangeCallback mCallback;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mBase = new Matrix();
		mSupp = new Matrix();
		mDraw = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at 3x a pinch factor of 1.6 asks for 4.8, which is clamped to 4.
				float target = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				zoomTo(target, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector receive the rest of the gesture
				// (scrolls and taps).
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs float error, so a picture back at about 1x counts as
				// unzoomed.
				zoomTo(mScale > 1.01f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale > 1.01f) {
					// Scroll distances are the old position minus the new one, so negating them
					// makes the picture follow the finger.
					mSupp.postTranslate(-dx, -dy);
					clampAndApply();
					return true;
				}
				return false;
			}
		});
	}

	public void setViewPager(ImageDetailViewPager pager) {
		mPager = pager;
	}

	public void setOnPageChangeCallback(OnPageChangeCallback callback) {
		mCallback = callback;
	}

	public boolean isZoomed() {
		return mZoomed;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unlocks the pager and notifies as if unzoomed; the matrices and mScale are left as they
		// are.
		setZoomed(false);
	}

	/** Back to 1x: the picture fits the view, centred. */
	public void resetZoom() {
		if (mBase == null) {
			return; // called by ImageView's constructor
		}
		mBase.reset();
		mSupp.reset();
		mScale = 1f;
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// Example: a 1000x500 drawable in a 500x500 area gives s = min(0.5, 1) = 0.5, so it is
			// drawn 500x250 and moved down by 125.
			float s = Math.min(vw / dw, vh / dh);
			mBase.postScale(s, s);
			mBase.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
		}
		apply();
		setZoomed(false);
	}

	/** Zooms to scale (relative to the fitted picture) around the point (px, py). */
	public void zoomTo(float scale, float px, float py) {
		if (getDrawable() == null) {
			return;
		}
		// Scales at or near 1 snap to exactly 1 and drop any pan, so no tiny residual zoom
		// remains.
		if (scale <= 1.001f) {
			mSupp.reset();
			mScale = 1f;
		} else {
			// postScale multiplies the current zoom, so the step is the ratio: going from 2x to 3x
			// scales by 1.5 around the focus.
			float f = scale / mScale;
			mSupp.postScale(f, f, px, py);
			mScale = scale;
		}
		clampAndApply();
		setZoomed(mScale > 1.01f);
	}

	private void clampAndApply() {
		apply();
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Maps the drawable bounds through the drawn matrix to find where the picture now lies in
		// the view.
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDraw.mapRect(r);
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0;
		float dy = 0;
		// A side no larger than the view is centred; a larger side is shifted so no gap shows at
		// either edge. Example: width 1200 in a 500 view with left at 50 gives dx = -50.
		if (r.width() <= vw) {
			dx = (vw - r.width()) / 2f - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < vw) {
			dx = vw - r.right;
		}
		if (r.height() <= vh) {
			dy = (vh - r.height()) / 2f - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < vh) {
			dy = vh - r.bottom;
		}
		if (dx != 0 || dy != 0) {
			mSupp.postTranslate(dx, dy);
			apply();
		}
	}

	private void apply() {
		mDraw.set(mBase);
		mDraw.postConcat(mSupp);
		setImageMatrix(mDraw);
	}

	private void setZoomed(boolean zoomed) {
		if (mZoomed == zoomed) {
			return;
		}
		mZoomed = zoomed;
		if (mPager != null) {
			mPager.setLocked(zoomed);
		}
		if (mCallback != null) {
			mCallback.onZoomChanged(zoomed);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPager != null && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			mPager.setLocked(true); // a second finger starts a zoom: the pager keeps still until the fingers lift
		} else if (mPager != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
			// When the last finger lifts, the lock from ACTION_POINTER_DOWN is released unless the
			// picture is still zoomed.
			mPager.setLocked(mZoomed);
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Always consuming the event keeps the whole touch stream flowing to both detectors.
		return true;
	}
}
