/*
 * A text-entry dialog fragment with cancel and confirm buttons that cannot be dismissed with the
 * back key or an outside touch. Both buttons go to one onClick, which passes the clicked view and
 * the EditText to the registered listener. The listener tells the buttons apart by view id and
 * decides whether to close the dialog, because this class never dismisses itself.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.vellevio.testsystemapp.R;

public class InputTextDescribeDialogF extends BaseDialogFragment implements View.OnClickListener{
    public static final String TITLE_KEY = "dialog_title";
    public static final String MESSAGE_KEY = "dialog_message";
    public static final String BUTTON_KEY = "dialog_button";
    private EditText inputText;
    private  Button cancelButton;
    private Button confirmButton;

    private OnClickDialogListener dialogListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View contentView) {
        inputText = contentView.findViewById(R.id.iput_text_d);
        cancelButton = contentView.findViewById(R.id.cancel);
        confirmButton = contentView.findViewById(R.id.confirm);
        // Clears the default window background so only the layout draws, then centers the window
        // at full width.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);

    }

    @Override
    protected void initData() {

    }

    /**
     * Relies on initViews having already found the two buttons; otherwise these calls fail on
     * null.
     */
    @Override
    protected void initListeners() {
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_text_describe;
    }

    /**
     * Receives the EditText itself rather than its text, so the callback can read or change the
     * input.
     */
    public static interface OnClickDialogListener{
        void onButtonClick(View view,EditText editText);
    }

    public void setOnClickDialogListener(OnClickDialogListener dialogListener){
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, taps do nothing and the dialog stays open.
        if(dialogListener != null){
            dialogListener.onButtonClick(v,inputText);
        }
    }

}
