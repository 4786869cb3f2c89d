/*
 * Custom toolbar view that inflates its own button layout and wires click handlers for back, menu,
 * instructions and function buttons. The menu and instructions handlers swap background drawables
 * and text colors between the two tab buttons to mark which is selected. Back and function only
 * show a short toast.
 */
package com.vellevio.testsystemapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.util.ToastUtil;

public class ToolBar extends RelativeLayout {
	Context context;
	private Button backButton;
	Button menuButton;
	Button instructionsButton;
	private final static String MENU_KEY = "menu";
	private final static String INSTRUCTIONS_KEY = "instructions";
	private Button functionButton;
	/**
	 * Static, so every ToolBar instance shares it. Each constructor call resets it to the menu
	 * key, and afterwards only the menu handler writes it.
	 */
	static String selectedTab;
	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Passing this as the root attaches the inflated children to the toolbar itself, so this
		// must run before initViews calls findViewById.
		LayoutInflater.from(context).inflate(R.layout.widget_tool_bar,this);
		selectedTab = MENU_KEY;
        initViews();
	}
	private void initViews() {
		this.backButton = findViewById(R.id.go_back);
		this.menuButton = findViewById(R.id.menu);
		this.instructionsButton = findViewById(R.id.instructions);
		this.functionButton = findViewById(R.id.function);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showShort(context, "返回");
			}
		});
		menuButton.setOnClickListener(new OnClickListener() {// 切换标签到菜单
			@Override
			public void onClick(View v) {
				selectedTab = MENU_KEY;
				// The selected tab gets the _1 drawable with blue text and the other gets the _0
				// drawable with white text; the instructions handler applies the mirror image.
				menuButton.setBackgroundResource(R.drawable.bg_memu_1);
				menuButton.setTextColor(getResources().getColor(R.color.bg_global_Shared_blue));
				instructionsButton.setBackgroundResource(R.drawable.bg_instructions_0);
				instructionsButton.setTextColor(getResources().getColor(R.color.white));
				ToastUtil.showShort(context, "菜单");
			}
		});

		instructionsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuButton.setBackgroundResource(R.drawable.bg_memu_0);
				menuButton.setTextColor(getResources().getColor(R.color.white));
				instructionsButton.setBackgroundResource(R.drawable.bg_instructions_1);
				instructionsButton.setTextColor(getResources().getColor(R.color.bg_global_Shared_blue));
			}
		});
		functionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showShort(context, "功能");
			}
		});
	}
}
