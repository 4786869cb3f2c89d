/*
 * Offers two choices from the KDGActvity screen: one starts VideoListActivityFinal with request
 * code 2 and the other starts MDRecorder2 with request code 3, each for a result returned to that
 * activity. The dialog closes after either choice, and back presses or outside taps also cancel
 * it.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.vellevio.testsystemapp.KDGActvity;
import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.VideoListActivityFinal;
import com.vellevio.testsystemapp.widget.MDRecorder2;

/**
 * 选择文件弹框
 */
public class DialogChoose extends BaseDialog implements View.OnClickListener {

    private KDGActvity activity;

    public DialogChoose(KDGActvity activity, int themeResId) {
        super(activity, themeResId);
        Button choose_a = contentView.findViewById(R.id.choose_a);
        Button choose_b = contentView.findViewById(R.id.choose_b);
        // The activity is assigned only after super returns; setupWindow ran inside the super
        // constructor, so it cannot use this field.
        this.activity = activity;
        choose_a.setOnClickListener(this);
        choose_b.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_choose_file ;
    }

    @Override
    public void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.choose_a:
            Intent intent = new Intent(activity, VideoListActivityFinal.class);
            // Codes 2 and 3 let the activity's result callback tell the two launches apart.
            activity.startActivityForResult(intent, 2);
            dismiss();
            break;
            case R.id.choose_b:
                Intent intent2 = new Intent(activity, MDRecorder2.class);
                activity.startActivityForResult(intent2, 3);
                dismiss();
                break;
        }
    }
}
