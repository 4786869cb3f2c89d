/*
 * Two-button payment dialog on top of BaseDialog. The constructor body already finds the buttons
 * in contentView, so the base constructor has inflated the layout by then. Both buttons route to
 * onClick, which reports the choice as an int through the one listener. setupWindow sets the dim
 * and cancel behaviour.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.vellevio.testsystemapp.R;

/**
 * 支付选择弹框：确定(1)去支付，取消(0)
 */
public class PayChooseDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 选择支付的回调
     */
    public interface OnPaySelectedListener {
        /**
         * Called with 1 for the pay button and 0 for the cancel button.
         */
        void paySelected(int type);
    }

    private OnPaySelectedListener listener;

    public PayChooseDialog(Activity activity, int theme) {
        super(activity, theme);
        // but_left is the pay action and but_right is cancel, as onClick maps them.
        Button payButton = contentView.findViewById(R.id.but_left);
        Button cancelButton = contentView.findViewById(R.id.but_right);
        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setOnPaySelectedListener(OnPaySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_base_button;
    }

    @Override
    public void setupWindow() {
        setCancelable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 0.5 dims what lies behind the dialog to half; FLAG_DIM_BEHIND below is what makes the
        // dim take effect.
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.but_left:
                // 去支付
                listener.paySelected(1);
                break;
            case R.id.but_right:
                // 取消，由监听者关闭弹框
                listener.paySelected(0);
                break;
        }
    }
}
