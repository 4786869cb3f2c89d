/*
 * Shows a dimmed confirm dialog built from affirm_base with two buttons. Each button gets its own
 * selector_base state list, recoloured gray and white, and tapping either one dismisses the
 * dialog.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.util.SelectorUtils;

/**
 * 首页取消弹框
 */
public class ConfirmToUploadDialog extends BaseDialog implements View.OnClickListener {


    public ConfirmToUploadDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The two-argument getDrawable needs API 21 or later, and passing null applies no theme. A
        // Drawable holds one callback view, so each button gets its own instance.
        StateListDrawable selectorA = (StateListDrawable) context.getResources().getDrawable(R.drawable.selector_base, null);
        StateListDrawable selectorB = (StateListDrawable) context.getResources().getDrawable(R.drawable.selector_base, null);
        int grayColor = Color.rgb(191,191,191);
        int whiteColor = Color.WHITE;
        // The colours are given in the selector's child order, so which state shows gray and which
        // shows white follows the item order in selector_base.
        SelectorUtils.setChildColors(selectorA,new int[]{grayColor,whiteColor});
        SelectorUtils.setChildColors(selectorB,new int[]{grayColor,whiteColor});

        // contentView was already inflated by BaseDialog's constructor, so the buttons can be
        // found here.
        Button cancel_but_a = contentView.findViewById(R.id.cancel_but_a);
        Button cancel_but_b = contentView.findViewById(R.id.cancel_but_b);

        cancel_but_a.setBackground(selectorA);
        cancel_but_b.setBackground(selectorB);

        cancel_but_a.setOnClickListener(this);
        cancel_but_b.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.affirm_base ;
    }

    @Override
    public void setupWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A 0.5 dim applies only with the FLAG_DIM_BEHIND flag added below.
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Both buttons close the dialog, which back and outside taps cannot.
        case R.id.cancel_but_a:
        case R.id.cancel_but_b:
            dismiss();
            break;
        }
    }
}
