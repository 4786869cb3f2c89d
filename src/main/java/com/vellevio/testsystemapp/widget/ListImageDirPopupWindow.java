/*
 * Popup window over a list of plain objects that passes its view, size, focus and list to the base
 * class; every setup hook is left empty.
 */
package com.vellevio.testsystemapp.widget;

import android.view.View;
import android.widget.ListView;

import com.vellevio.testsystemapp.util.BasePopupWindowForListView;

import java.util.List;

public class ListImageDirPopupWindow extends BasePopupWindowForListView<Object>{

	private ListView listView;
	public ListImageDirPopupWindow(View contentView, int width, int height,
			boolean focusable, List<Object> list) {
		super(contentView, width, height, focusable, list);
	}

	/**
	 * No views, data or listeners are set up here.
	 */
	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initListeners() {
		
	}

	@Override
	protected void setParams(Object... objects) {
		
	}

}
