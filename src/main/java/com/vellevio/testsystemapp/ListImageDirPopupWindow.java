/*
 * Popup list of image folders: each row shows the folder name, its first image and its count
 * followed by "张", and tapping a row passes that folder to the registered OnImageDirSelected.
 * initViews builds the adapter over the inherited items list, and initData attaches the click
 * handler to the same ListView, so initViews must run before initData.
 */
package com.vellevio.testsystemapp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellevio.testsystemapp.bean.ImageFloder;
import com.vellevio.testsystemapp.util.BasePopupWindowForListView;
import com.vellevio.testsystemapp.util.CommonAdapter;
import com.vellevio.testsystemapp.util.ViewHolder;

import java.util.List;

/**
 * @描述： 选择PopupWindow
 */
public class ListImageDirPopupWindow extends BasePopupWindowForListView<ImageFloder> {

    private ListView listView;

    /**
     * Optional; a click with no listener set does nothing.
     */
    OnImageDirSelected listener;

    public ListImageDirPopupWindow(int width, int height,
                                   List<ImageFloder> datas, View convertView) {
        super(convertView, width, height, true, datas);
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.id_list_dir);
        listView.setAdapter(new CommonAdapter<ImageFloder>(context, items,
                R.layout.list_dir_item) {

            @Override
            public void convert(ViewHolder helper, ImageFloder item) {

                helper.setText(R.id.id_dir_item_name, item.getName());
                helper.loadImage(R.id.id_dir_item_image, item.getFirstImagePath());
                helper.setText(R.id.id_dir_item_count, item.getCount() + "张");
            }

        });
    }

    public void setListener(OnImageDirSelected listener) {
        this.listener = listener;
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (listener != null) {
                    // position indexes the same items list the adapter was built from, so the
                    // listener gets the folder shown in that row.
                    listener.onDirSelected(items.get(position));
                }

            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void setParams(Object... args) {

    }

    public interface OnImageDirSelected {
        void onDirSelected(ImageFloder floder);
    }
}
