/*
 * Shows the layout_progressbar layout in a lightly dimmed dialog that neither back presses nor
 * outside taps can close, so it stays up until dismiss is called on it.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.content.Context;
import android.view.WindowManager;

import com.vellevio.testsystemapp.R;

/**
 * 进度条弹框
 */
public class DialogDL extends BaseDialog {

    public DialogDL(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_progressbar ;
    }

    @Override
    public void setupWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A 0.3 dim, lighter than the other dialogs; it applies only with FLAG_DIM_BEHIND.
        params.dimAmount = 0.3f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
