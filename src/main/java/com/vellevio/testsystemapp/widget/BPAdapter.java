/*
 * An adapter for a picture grid that shows a list of file names from one folder. The entry "000"
 * becomes a camera tile, and clicking it sends message 10010 to the caller's handler. Every other
 * entry loads basePath + "/" + name and can be toggled into or out of the static selectedPaths
 * list. The click code adds a path only while that list is empty. Selection is recorded as the
 * full path, and convert re-applies the mark from that list each time a view is bound.
 */
package com.vellevio.testsystemapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.util.CommonAdapter;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class BPAdapter extends CommonAdapter<String>
{

	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> selectedPaths = new LinkedList<String>();

	/**
	 * 文件夹路径
	 */
	String basePath;

	/**
	 * 主线程UI更新Handler
	 */
	Handler handler ;

	/**
	 * The same list reference passed to the superclass, kept so getView can test the raw entry at
	 * a position before binding.
	 */
	private List<String> pictures;

	public BPAdapter(Context context, List<String> pictures, int itemLayoutId,
					 String basePath, Handler handler)
	{
		super(context, pictures, itemLayoutId);

		this.handler = handler ;
		this.pictures = pictures ;
		this.basePath = basePath;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The holder comes from the superclass, and this one holder is then bound as either the
		// camera tile or a picture.
		ViewHolder viewHolder = super.getViewHolder(position, convertView, parent);

		//更改布局
		if (pictures.get(position).equals("000")) {
			//设置照相机图片为item图标

			ImageView image = viewHolder.getView(R.id.id_item_image);
			ImageView select = viewHolder.getView(R.id.id_item_select);
			image.setBackgroundColor(context.getResources().getColor(R.color.bg_camera));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handler.sendEmptyMessage(10010);
					LogUtil.log("onClick", "10010");
				}
			});
			// Clears any selected mark that a reused view may still carry from a picture item.
			select.setImageDrawable(null);
			viewHolder.setImageResource(R.id.id_item_image, R.drawable.ic_camera);
		} else {
			// Picture items are bound through convert with the superclass's item at this position.
			convert(viewHolder, getItem(position));
		}
		
		return viewHolder.getConvertView();
	}

	/**
	 * The placeholder, colour filter and mark are reset first because the ViewHolder may reuse a view
	 * that showed another picture.
	 */
	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置图片
		helper.loadImage(R.id.id_item_image, basePath + "/" + item);
		final ImageView image = helper.getView(R.id.id_item_image);
		final ImageView select = helper.getView(R.id.id_item_select);
		// 取消Filter效果和选择标记
		image.setColorFilter(null);
		select.setImageResource(0);
		// 设置ImageView的点击事件
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 如果已经选择了，点击后移除，并取消Filter效果
				if (selectedPaths.contains(basePath + "/" + item))
				{
					// Removal matches by string equality, so it needs the same basePath + "/" +
					// item string that was added.
					selectedPaths.remove(basePath + "/" + item);
					select.setImageResource(0);
					image.setColorFilter(null);
				} else
				// 否则添加被选择的图片，并设置filter效果
				{
					// Adds only when nothing is selected. For example, with picture A selected, a
					// click on B leaves the list at size 1, so B is not added and the check below
					// leaves B unmarked.
					if(selectedPaths.size()<1){
						//图片只能从相册中选取一张
						selectedPaths.add(basePath + "/" + item);
						select.setImageResource(R.drawable.pictures_selected);
						image.setColorFilter(Color.parseColor("#77000000"));
					}


				}

				// 如果已经选择了，将ImageView设置为已选择的图片，并设置filter效果
				if (selectedPaths.contains(basePath + "/" + item))
				{
					// After a removal the path is gone and this is skipped. After an add it
					// repeats the marking just applied.
					select.setImageResource(R.drawable.pictures_selected);
					image.setColorFilter(Color.parseColor("#77000000"));
				}

			}
		});
		// 已经选择过的图片，重新绑定时显示出选择过的效果
		if (selectedPaths.contains(basePath + "/" + item))
		{
			// Restores the mark when a selected picture is bound again, for example after
			// scrolling back to it.
			select.setImageResource(R.drawable.pictures_selected);
			image.setColorFilter(Color.parseColor("#77000000"));
		}

	}

}
