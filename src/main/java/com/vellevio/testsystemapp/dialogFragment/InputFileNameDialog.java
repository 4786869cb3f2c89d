/*
 * A dismissible input dialog on layout_text_describe2, sized to 80% of the display width with a
 * 0.5 dim behind it; callers reach its widgets through getContentView.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.vellevio.testsystemapp.R;

public class InputFileNameDialog  extends BaseDialog {

    public InputFileNameDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_text_describe2;
    }


    @Override
    public void setupWindow() {
        // Unlike the loading dialogs, a tap outside closes this one.
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        params.dimAmount = 0.5f;
        // The cast truncates, so a 1081-pixel-wide display gives 864.8 and a width of 864; the
        // height follows the content.
        params.width = (int) (width*0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    public View getContentView() {
        return contentView;
    }
}
