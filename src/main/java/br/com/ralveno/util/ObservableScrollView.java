package br.com.ralveno.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ScrollView of the quick-return screen: a ScrollViewExt that reports its scrolling and its
 * touches (down, up or cancel) to its own Callbacks.
 */
public class ObservableScrollView extends ScrollViewExt {

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static interface Callbacks extends ScrollViewExt.Callbacks {
	}
}
