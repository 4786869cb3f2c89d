package com.vellevio.testsystemapp.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 给 selector 里的各个 shape 上色
 */
public class SelectorUtils {

	/**
	 * colors[i] 设给 selector 的第 i 个子项（是 shape 时）。先 mutate，
	 * 这样不会改到从同一资源加载的其它 selector。
	 */
	public static void setChildColors(StateListDrawable selector, int[] colors) {
		// mutate gives this selector its own constant state. Without it, the children changed
		// below would be shared with other selectors loaded from the same resource.
		selector.mutate();
		DrawableContainer.DrawableContainerState state =
				(DrawableContainer.DrawableContainerState) selector.getConstantState();
		Drawable[] children = state.getChildren();
		// Stops at the shorter of colors and children. Extra colors are ignored, and a child that
		// is not a shape still uses up its index.
		for (int i = 0; i < colors.length && i < state.getChildCount(); i++) {
			if (children[i] instanceof GradientDrawable) {
				((GradientDrawable) children[i]).setColor(colors[i]);
			}
		}
	}
}
