/*
 * Callback receiving a scroll view's new and previous scroll offsets.
 */
package br.com.ralveno.util;

public interface ScrollViewListener {

	void onScrollChanged(ScrollViewExt scrollView,
            int x, int y, int oldx, int oldy);
	
}
