/*
 * Stand-in for the support library's DrawerLayout (no registry serves it): a FrameLayout whose
 * children with a left or right layout gravity are drawers, hidden until opened.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (side(((FrameLayout.LayoutParams) child.getLayoutParams()).gravity) != 0)
				child.setVisibility(View.GONE);
		}
	}

	public boolean isDrawerOpen(int gravity) {
		View drawer = findDrawer(gravity);
		return drawer != null && drawer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opening or closing a side with no drawer throws NullPointerException here, where the support
	 * library throws IllegalArgumentException; the drawer also shows at once, with no slide.
	 */
	public void openDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
	}

	public void closeDrawer(int gravity) {
		findDrawer(gravity).setVisibility(View.GONE);
	}

	private int side(int gravity) {
		int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
				& Gravity.HORIZONTAL_GRAVITY_MASK;
		return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? horizontal : 0;
	}

	private View findDrawer(int gravity) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childSide = side(((FrameLayout.LayoutParams) child.getLayoutParams()).gravity);
			if (childSide != 0 && childSide == side(gravity))
				return child;
		}
		return null;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
