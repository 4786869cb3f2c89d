/*
 * Shows a version-update dialog: the caller passes description lines, a context and a theme, and
 * the dialog lists the lines, gives two layers rounded coloured backgrounds, and offers an upgrade
 * button and a close icon. BaseDialog's constructor inflates the layout from getLayoutId and runs
 * setupWindow before this class's constructor body, so initViews runs afterwards and can find the
 * views. Either button dismisses the dialog and then calls the listener set through
 * setUpdateListener. Back presses and outside taps do not close it.
 */
package com.vellevio.testsystemapp.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.adapter.SimpleAdapter;
import com.vellevio.testsystemapp.dialogFragment.BaseDialog;
import com.vellevio.testsystemapp.util.ToolCodeDrawaleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本更新的dialog
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    /*************************************************** 内部类 ******************************************************/
    /**
     * 点击dialog时的回调
     */
    public static interface UpdateDialogOnClickListener {
        /**
         * 点击升级的回调
         */
        public void onUpgradeClick();

        /**
         * 点击关闭按钮的回调
         */
        public void onCloseClick();
    }
    /*************************************************** 内部类 ******************************************************/


    private List<String> descriptions = new ArrayList<>(); // 新版本描述

    /**
     * Has to be set before either button is tapped, because onClick calls it without a null check.
     */
    private UpdateDialogOnClickListener clickListener; //点击回调


    // ****************** l_version_update.xml中的控件 *******************

    /**
     * 关闭按钮
     */
    private ImageView closeView;

    /**
     * 新版本描述列表
     */
    private ListView descriptionList;




    // ***************** 构造函数 **********************


    public UpdateDialog(List<String> descriptions,Context context, int themeResId) {
        super(context, themeResId);
        // Replaces the empty list the field starts with; the adapter built in initViews receives
        // this list, so a null passed here reaches the adapter.
        this.descriptions = descriptions;
        initViews();
    }

    public void setUpdateListener(UpdateDialogOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void initViews() {
        ViewGroup layerA = findViewById(R.id.layer_a);
        float radius = context.getResources().getDimension(R.dimen.px8);
        // Layer A gets the same radius in all eight values, so every corner is rounded alike.
        ToolCodeDrawaleConfig.setCustomRadiusBackground(context, Color.parseColor("#FF63B8FF"), new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, layerA);

        ViewGroup layerB = findViewById(R.id.layer_b);
        // Only the last four of the eight radius values are nonzero, so this layer is rounded on
        // fewer corners than layer A.
        ToolCodeDrawaleConfig.setCustomRadiusBackground(context, Color.parseColor("#FFFFF0F5"), new float[]{0, 0, 0, 0, radius, radius, radius, radius}, layerB);

        //更新日志
        descriptionList = findViewById(R.id.newVersionDescription);
        descriptionList.setAdapter(new SimpleAdapter(context, descriptions, R.layout.l_textview));

        //升级按钮
        TextView upgrade = findViewById(R.id.upgrade);
        // The last argument is a dimension resource id, not a pixel value.
        ToolCodeDrawaleConfig.setPressSelectorBackground(this.context, upgrade, Color.parseColor("#63B8FF"), Color.parseColor("#49abfd"), R.dimen.px5);
        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.px16);
        // Padding is set after the background because a background drawable that has its own
        // padding can replace the view's padding.
        upgrade.setPadding(padding, padding, padding, padding);
        upgrade.setTextColor(Color.WHITE);
        upgrade.setOnClickListener(this);

        //关闭按钮
        closeView = findViewById(R.id.close_view);
        closeView.setOnClickListener(this);
    }

    // 布局文件
    @Override
    public int getLayoutId() {
        return R.layout.l_version_update;
    }

    // dialog样式
    @Override
    public void setupWindow() {
        // Both back and outside taps are disabled, so only the two buttons can close this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The size comes from fixed dimension resources and is applied to the layout params that
        // setContentView gave the inflated content.
        int width = context.getResources().getDimensionPixelSize(R.dimen.px600);
        int height = context.getResources().getDimensionPixelSize(R.dimen.px510);
        layoutParams.width = width;
        layoutParams.height = height;
        contentView.setLayoutParams(layoutParams);
        // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added after the
        // attributes are set.
        params.dimAmount = 0.6f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade:
                // The dialog is dismissed before the listener is notified, so the listener runs
                // with the dialog already closing.
                dismiss();
                clickListener.onUpgradeClick();
                break;
            case R.id.close_view:
                dismiss();
                clickListener.onCloseClick();
                break;
        }
    }

}
