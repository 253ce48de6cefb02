package com.priravel;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager with a page turn effect. CubeOut turns the two visible pages like the sides of a
 * cube while they scroll. Pages are found through the objects given to setObjectForPosition
 * (a Fragment, by its view, or a View).
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, CubeOut
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect == null ? TransitionEffect.Standard : effect;
		resetPages();
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/** The page view of position, or null when unknown or not shown. */
	View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		View v = null;
		if (o instanceof Fragment) {
			v = ((Fragment) o).getView();
		} else if (o instanceof View) {
			v = (View) o;
		}
		return (v != null && v.getParent() == this) ? v : null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.CubeOut) {
			if (offset < 0.0001f) {
				resetPages(); // idle on a page
			} else {
				View left = findViewFromObject(position);
				View right = findViewFromObject(position + 1);
				for (int i = 0; i < getChildCount(); i++) {
					View c = getChildAt(i);
					if (c != left && c != right) {
						c.setRotationY(0);
					}
				}
				if (left != null) {
					left.setPivotX(left.getMeasuredWidth());
					left.setPivotY(left.getMeasuredHeight() * 0.5f);
					left.setRotationY(90f * offset);
				}
				if (right != null) {
					right.setPivotX(0);
					right.setPivotY(right.getMeasuredHeight() * 0.5f);
					right.setRotationY(-90f * (1 - offset));
				}
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void resetPages() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setRotationY(0);
		}
	}
}
