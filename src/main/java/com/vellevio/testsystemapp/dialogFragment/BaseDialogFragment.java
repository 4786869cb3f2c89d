package com.vellevio.testsystemapp.dialogFragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * DialogFragment基类：填充getLayoutId()的布局，再依次调用initViews、initData、initListeners、loadData。
 * The init methods run in onActivityCreated, after the dialog has taken the view, so getDialog()
 * is set and settings made there (e.g. setCancelable) are not reset by DialogFragment.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * 布局内容
     */
    protected View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view itself.
        contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The super call runs first, so the dialog already holds contentView when the init methods
        // run.
        super.onActivityCreated(savedInstanceState);
        // This order matters: views are found first, then data is written into them, then
        // listeners are attached, then loading starts. Each step may use what the previous one
        // set.
        initViews(contentView);
        initData();
        initListeners();
        loadData();
    }

    /**
     * 布局文件
     */
    protected abstract int getLayoutId();

    protected abstract void initViews(View contentView);

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void loadData();
}
