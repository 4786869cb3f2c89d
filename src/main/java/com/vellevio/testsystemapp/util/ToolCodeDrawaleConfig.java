/*
 * Builds rounded-rectangle backgrounds in code with GradientDrawable and sets them directly on a
 * view, either as a two-state pressed/normal selector sharing one corner radius or as a single
 * colour with its own radius for each corner.
 */
package com.vellevio.testsystemapp.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * 用代码生成圆角背景
 */
public class ToolCodeDrawaleConfig {

	/** 圆角按钮背景：按下时 pressedColor，其余 normalColor；圆角取自 radiusDimenRes */
	public static void setPressSelectorBackground(Context context, View view, int normalColor,
												  int pressedColor, int radiusDimenRes) {
		float radius = context.getResources().getDimension(radiusDimenRes);
		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(pressedColor);
		pressed.setCornerRadius(radius);
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(normalColor);
		normal.setCornerRadius(radius);

		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
		// The empty state set matches every state, so it has to come after the pressed entry:
		// StateListDrawable uses the first entry that matches, and adding this one first would
		// hide the pressed colour.
		selector.addState(new int[]{}, normal);
		view.setBackground(selector);
	}

	/** 单色背景，radii 为 8 个值（左上、右上、右下、左下各一对 x,y） */
	public static void setCustomRadiusBackground(Context context, int color, float[] radii, View view) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadii(radii);
		view.setBackground(drawable);
	}
}
