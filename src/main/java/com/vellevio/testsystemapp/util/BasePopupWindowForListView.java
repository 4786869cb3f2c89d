/*
 * Base for popup windows that show a list. The constructors chain to one that stores the content
 * view, its context and the optional items and parameters, makes a touch outside the window
 * dismiss it, then calls the subclass hooks. Because the hooks run inside the superclass
 * constructor, subclass fields set by their own initializers are not yet assigned when initViews,
 * initData and initListeners run.
 */
package com.vellevio.testsystemapp.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public abstract class BasePopupWindowForListView<T> extends PopupWindow {
	protected View contentView;
	protected Context context;

	public List<T> items;

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * Rounds to the nearest pixel: density 2.75 and 3 dp give 8.25 + 0.5 = 8.75, which becomes 8.
	 */
	protected static int dp2px(Context context, int dp) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	public BasePopupWindowForListView(View contentView, int width, int height,
			boolean focusable) {
		this(contentView, width, height, focusable, null);
	}

	public BasePopupWindowForListView(View contentView, int width, int height,
			boolean focusable, List<T> items) {
		// An empty parameter array means setParams is not called.
		this(contentView, width, height, focusable, items, new Object[0]);
	}

	public BasePopupWindowForListView(View contentView, int width, int height,
			boolean focusable, List<T> items, Object... params) {
		super(contentView, width, height, focusable);

		this.contentView = contentView;
		this.context = contentView.getContext();
		// With null items the field stays null.
		if (items != null)
			this.items = items;
		if (params != null && params.length > 0) {
			// Runs before the init hooks, so they can use the values it stores.
			setParams(params);
		}
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);

		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An outside touch dismisses the popup and is consumed; every other event returns
				// false and is handled normally.
				if ((event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		initViews();
		initData();
		initListeners();
	}

	public abstract void initViews();

	protected abstract void setParams(Object... params);

	public abstract void initData();

	public abstract void initListeners();

}
