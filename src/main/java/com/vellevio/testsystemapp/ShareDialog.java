/*
 * Shows an AlertDialog whose window holds a grid of four share entries, each pairing an icon with
 * a label by index; callers attach an item click listener and dismiss the dialog.
 */
package com.vellevio.testsystemapp;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDialog {
	
	private AlertDialog dialog;
	private GridView gridView;
    private SimpleAdapter adapter;
    /**
     * iconIds and labels are paired by index, because the loop reads labels[i] for every icon;
     * both arrays need the same length and order.
     */
    private int[] iconIds=new int[]{
    		R.drawable.ic_qq_friends,R.drawable.ic_qq_work,
			R.drawable.ic_wx_friends,R.drawable.ic_wx_work};
    
    private String[] labels = new String[]
            {"QQ" ,"QQ空间","微信好友","微信朋友圈"};
	
	
	public ShareDialog(Context context){
		dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown during construction, before its content view is set on the window.
		dialog.show(); 
		Window window = dialog.getWindow(); 
		window.setContentView(R.layout.popup_w_share);
		gridView = window.findViewById(R.id.gridView1);
		List<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
		for(int i = 0; i < iconIds.length; i++)
        {
            HashMap<String,Object> item = new HashMap<String,Object>();
            item.put("ItemImage", iconIds[i]);
            item.put("ItemText", labels[i]);
            data.add(item);
        }
		// The keys ItemImage and ItemText map to imageView1 and textView1 in share_item.
		adapter = new SimpleAdapter(context, data, R.layout.share_item,
				new String[]{"ItemImage","ItemText"},
                new int[]{R.id.imageView1,R.id.textView1});
		gridView.setAdapter(adapter);
		
	}
	
	/**
	 * The position passed to the listener follows array order; for example, position 2 is the
	 * third label.
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener listener){
		gridView.setOnItemClickListener(listener);
	}
	
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	
	
}
