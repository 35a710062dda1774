/*
 * Extends ScrollView to report scrolls and touches. Each scroll change goes first to the
 * ScrollViewListener with full coordinates, then to Callbacks with only the vertical offset. Down
 * touches and up or cancel touches go to Callbacks before the ScrollView handles them, so
 * scrolling itself is unchanged. Either listener may be left unset.
 */
package br.com.ralveno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a ScrollViewListener and to Callbacks, and its
 * touches (down, up or cancel) to Callbacks.
 */
public class ScrollViewExt extends ScrollView {

	private ScrollViewListener scrollViewListener = null;
	private Callbacks mCallbacks;

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		if (mCallbacks != null)
			mCallbacks.onScrollChanged(y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCallbacks != null) {
			// getActionMasked strips the pointer index, so a second finger's pointer-down and
			// pointer-up match no case here. Only the first touch down and the final up or cancel
			// reach Callbacks.
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mCallbacks.onDownMotionEvent();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mCallbacks.onUpOrCancelMotionEvent();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	public static interface Callbacks {
		public void onScrollChanged(int scrollY);
		public void onDownMotionEvent();
		public void onUpOrCancelMotionEvent();
	}
}
