/*
 * Static helper only; the private constructor throws, so even a reflective instantiation fails.
 */
package com.vellevio.testsystemapp.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialogUtils {
	
	private DialogUtils() {
        throw new IllegalAccessError("不能实例化");
    }
	
	/**
	 * 设置textView的字体大小（非sp）
	 * @param view
	 * @param textSize
	 */
	public static void setTextSizeRecursive(View view, int textSize) {
        // Walks the view tree depth-first and gives every TextView, subclasses included, the same
        // size in raw pixels, so the user's font scale is not applied.
        if (view instanceof  ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                setTextSizeRecursive(group.getChildAt(i), textSize);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
}
