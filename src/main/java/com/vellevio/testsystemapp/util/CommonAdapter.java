/*
 * Generic list adapter over a List. For each row, getView gets a ViewHolder from ViewHolder.obtain
 * with the row layout and position, lets the subclass fill it in convert with that row's item, and
 * returns the holder's view.
 */
package com.vellevio.testsystemapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	protected Context context;
	/**
	 * The caller's list itself is kept, so changes to it show up in the adapter once the list is
	 * refreshed.
	 */
	protected List<T> data;
	protected final int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.data = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = getViewHolder(position, convertView, parent);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}
	
	/**
	 * Subclasses can override this to supply holders in another way.
	 */
	protected ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		return ViewHolder.obtain(context, convertView, parent, layoutId,
				position);
	}

	public abstract void convert(ViewHolder holder, T item);
}
