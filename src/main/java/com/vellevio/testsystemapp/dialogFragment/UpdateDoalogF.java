/*
 * Update prompt on BaseDialogFragment, which inflates dialog_update and then calls initViews,
 * initData, initListeners and loadData in that order. The views found in initViews are therefore
 * ready when initData fills in the log and initListeners attaches clicks. The handler and
 * UpdateEntity come only from the two-argument constructor. If the framework recreates the
 * fragment through the no-argument one, both are null: the log text stays as laid out and the
 * upgrade button just closes the dialog.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.updateapp.UpdateEntity;

/**
 * 版本更新对话框：显示更新日志，点击升级后通知handler(消息2)开始下载
 */
public class UpdateDoalogF extends BaseDialogFragment implements View.OnClickListener {

    private Handler handler;
    private UpdateEntity updateEntity;

    private ImageView closeView;
    private TextView contentText;
    private Button upgradeButton;

    /**
     * Fragment需要的无参构造
     */
    public UpdateDoalogF() {
    }

    public UpdateDoalogF(Handler handler, UpdateEntity updateEntity) {
        this.handler = handler;
        this.updateEntity = updateEntity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected void initViews(View contentView) {
        closeView = contentView.findViewById(R.id.close_view);
        contentText = contentView.findViewById(R.id.context_text);
        upgradeButton = contentView.findViewById(R.id.upgrade);
    }

    @Override
    protected void initData() {
        // With no entity, the layout's own text is left in place.
        if (updateEntity != null) {
            contentText.setText(updateEntity.updateLog);
        }
    }

    @Override
    protected void initListeners() {
        closeView.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade:
                // 开始下载更新
                if (handler != null) {
                    // The message is sent only when a handler was supplied; the dialog is
                    // dismissed either way.
                    handler.sendEmptyMessage(2);
                }
                dismiss();
                break;
            case R.id.close_view:
                dismiss();
                break;
        }
    }
}
