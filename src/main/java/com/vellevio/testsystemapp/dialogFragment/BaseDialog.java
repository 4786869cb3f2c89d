/*
 * Base for the app's custom dialogs: both constructors remove the title bar, make the window
 * background transparent, inflate the subclass layout and then call the subclass's setupWindow.
 * Subclasses supply getLayoutId and setupWindow, and both are called from inside this constructor,
 * before any subclass field initializer or constructor code runs. They can therefore rely only on
 * the fields set here (context, contentView, displayMetrics, contentHeight), not on the subclass's
 * own fields.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * base BaseDialog，基类
 */
public abstract class BaseDialog extends Dialog {

    /**
     * 主题
     */
    protected int themeId;

    /**
     * base dialog的内容
     */
    protected View contentView;

    /**
     * Dialog的窗口特征
     */
    protected int windowFeature;

    /**
     * dialog的上下文环境
     */
    protected Context context;

    /**
     * 屏幕尺寸
     */
    protected DisplayMetrics displayMetrics;

    /**
     * base dialog内容的高度
     */
    protected float contentHeight;

    public BaseDialog(Context context){
        super(context);
        this.context = context;
        initWindow();
        initContent();
    }

    public BaseDialog(Context context, int themeId){
        super(context, themeId);
        this.context = context;
        initWindow();
        initContent();
    }

    /**
     * requestWindowFeature has to come before setContentView, which is why initWindow runs before
     * initContent.
     */
    protected void initWindow(){
        this.windowFeature = 0;
        // 去掉dialog标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * contentHeight is the screen height minus the status bar; for example, a 1920 px screen with
     * a 48 px bar gives 1872.
     */
    protected void initContent(){
        // 屏幕尺寸
        displayMetrics = getContext().getResources().getDisplayMetrics();
        // 内容的高度为总屏幕高度减去手机状态栏高度
        contentHeight = displayMetrics.heightPixels - getStatusBarHeight(context);

        // 填充布局文件
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        // setContentView comes before setupWindow so that subclasses can read contentView's layout
        // params there.
        setContentView(contentView);
        // 触摸windows区域，默认不取消
        setCanceledOnTouchOutside(false);
        // 对布局文件进行配置
        setupWindow();
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimen; when it is absent the id is 0 and the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Flyme OS 4 的状态栏高度按两倍计算
        return isFlymeOs4() ? statusBarHeight * 2 : statusBarHeight;
    }

    public static boolean isFlymeOs4() {
        // Only release 4.4.4 can qualify; the build display string is checked only when the
        // incremental string is empty.
        if ("4.4.4".equals(Build.VERSION.RELEASE)) {
            final String incremental = Build.VERSION.INCREMENTAL;
            if (!TextUtils.isEmpty(incremental)) {
                return incremental.contains("Flyme_OS_4");
            }
            return Build.DISPLAY.contains("Flyme OS 4");
        }
        return false;
    }

    /**
     * 布局文件
     */
    public abstract int getLayoutId();

    /**
     * 窗口样式配置
     */
    public abstract void setupWindow();

}
