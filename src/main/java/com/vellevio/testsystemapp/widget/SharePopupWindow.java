/*
 * Provides a full-screen popup with a grid of four share targets, each with an icon and a label.
 * The constructor builds the adapter from two index-paired arrays and then inflates the layout and
 * attaches the adapter. A tap released above the panel's root view dismisses the window. Callers
 * attach their own item click handler through setItemClickListener.
 */
package com.vellevio.testsystemapp.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.vellevio.testsystemapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SharePopupWindow extends PopupWindow {
    View contentView;

    private Context context;
    private SimpleAdapter adapter;

    /**
     * Paired with itemTexts by index, so entry i of each array forms grid item i, and the array
     * order sets the grid order.
     */
    private int[] iconResIds = {
            R.drawable.ic_qq_friends,
            R.drawable.ic_qq_work,
            R.drawable.ic_wx_friends,
            R.drawable.ic_wx_work
    };
    private String[] itemTexts = {
            "QQ",
            "QQ空间",
            "微信好友",
            "微信朋友圈"
    };

    private GridView gridView;

    public SharePopupWindow(Context context) {
        this.context = context;
        // Must run before initView, because initView hands this adapter to the grid.
        initAdapter();
        initView();
    }

    private void initAdapter() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        // The loop is bounded by iconResIds.length, so itemTexts must be at least as long; any
        // extra labels are ignored.
        for (int i = 0; i < iconResIds.length; i++) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("ItemImage", iconResIds[i]);
            item.put("ItemText", itemTexts[i]);
            items.add(item);
        }
        // Keys and view ids pair by position: "ItemImage" fills image_View1 and "ItemText" fills
        // textView1.
        adapter = new SimpleAdapter(
                context,
                items,
                R.layout.share_item,
                new String[]{"ItemImage","ItemText"},
                new int[]{R.id.image_View1,R.id.textView1});
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent means the root's layout params are not applied, so the window
        // size is set explicitly below.
        contentView = inflater.inflate(R.layout.popup_w_share, null);
        gridView = contentView.findViewById(R.id.gridView1);
        gridView.setAdapter(adapter);
        // 设置PopupWindow属性。
        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x60858585);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 点击内容区域上方时关闭窗口
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getTop() is the root's offset within contentView, in the same coordinates as
                // event.getY(), so y < panelTop means the touch was above the visible panel.
                int panelTop = contentView.findViewById(R.id.popupWindow_root).getTop();
                int y = (int) event.getY();
                // Only ACTION_UP dismisses, so the press finishes before the window closes.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < panelTop) {
                        dismiss();
                    }
                }
                // Every touch that reaches contentView itself is consumed, including touches
                // inside the panel area that no child handled.
                return true;
            }
        });
    }
    /**
     * Must be called after construction. Each call replaces the grid's previous listener.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        gridView.setOnItemClickListener(itemClickListener);
    }

    public void closeWindow() {
        dismiss();
    }
}
