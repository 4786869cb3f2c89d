package com.vellevio.testsystemapp.dialogFragment;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.bean.CsWeb;

import org.litepal.crud.DataSupport;

public class CsWebDialog extends BaseDialog implements View.OnClickListener{

    /****
     * 内部类
     * *****/
    public interface UrlListener{
        void onUrlEntered(String url);
    }

    /*****
     * 内部类
     * *****/

    private UrlListener urlListener;       // 传回url
    /**
     * Kept as a field because onClick reads its text.
     */
    private EditText urlInput;


    public CsWebDialog(Context context, int themeResId) {
        super(context, themeResId);
        // initViews runs after the super constructor has inflated the layout, so findViewById can
        // reach its views.
        initViews();
    }

    public void setUrlListener(UrlListener urlListener){
        this.urlListener = urlListener;
    }

    private void initViews() {
        // The lookup uses the fixed id 1, the same id that the update in onClick targets.
        CsWeb csWeb = DataSupport.find(CsWeb.class, 1L);
        if (csWeb == null) {
            csWeb = new CsWeb();
            csWeb.setUrl("http://www.baidu.com");
            csWeb.save();
        }

        TextView title = findViewById(R.id.t_describe_a);
        title.setText("web环境测试");

        // 描述
        TextView describe = findViewById(R.id.t_describe_b);
        describe.setText("请输入url");

        urlInput = findViewById(R.id.iput_text_d);
        String url = csWeb.getUrl();
        urlInput.setText(url);

        // 进入按钮
        Button confirm = findViewById(R.id.confirm );
        // The text size is set in raw pixels from a dimension, so it does not follow the user's
        // font scaling.
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.px20));
        confirm.setText("进入页面");
        confirm.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_text_describe2;
    }

    @Override
    public void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                String url = urlInput.getText().toString();

                // 保存url
                ContentValues values = new ContentValues();
                values.put("url", url);
                // The text is saved before it is checked, so an empty or non-http(s) value is still
                // stored.
                DataSupport.update(CsWeb.class, values, 1L);

                // The listener is called without a null check, so it has to be set before a valid
                // http or https address is confirmed.
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // 传回url
                    urlListener.onUrlEntered(url);
                    dismiss();
                }
                break;
        }
    }
}
