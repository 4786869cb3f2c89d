/*
 * A blocking loading dialog on the dialog_load_p layout: setupWindow disables back-press and
 * outside-touch dismissal and dims the screen behind it by 0.3, and getContentView exposes the
 * view held by the base class.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.vellevio.testsystemapp.R;

public class DialogLoadP extends BaseDialog {

    public DialogLoadP(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_load_p;
    }


    @Override
    public void setupWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.3f;
        getWindow().setAttributes(layoutParams);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public View getContentView() {
        return contentView;
    }
}
