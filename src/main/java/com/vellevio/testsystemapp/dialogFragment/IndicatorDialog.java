/*
 * A page-load indicator dialog built from layout_page_load_indicator that the user cannot dismiss
 * with the back key or an outside touch; its window dims what lies behind it by 0.4, slightly
 * darker than the loading dialogs that use 0.3.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.content.Context;
import android.view.WindowManager;

import com.vellevio.testsystemapp.R;

public class IndicatorDialog extends BaseDialog {



    public IndicatorDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_page_load_indicator;
    }


    @Override
    public void setupWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.4f;
        getWindow().setAttributes(layoutParams);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }
}
