package com.vellevio.testsystemapp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellevio.testsystemapp.bean.ImageFloder;
import com.zhy.utils.BasePopupWindowForListView;
import com.zhy.utils.CommonAdapter;
import com.zhy.utils.ViewHolder;

import java.util.List;

/**
 * @描述： 选择PopupWindow
 */
public class ListImageDirPopupWindow extends BasePopupWindowForListView<ImageFloder> {

    private ListView listView;

    OnImageDirSelected listener;

    public ListImageDirPopupWindow(int width, int height,
                                   List<ImageFloder> datas, View convertView) {
        super(convertView, width, height, true, datas);
    }

    @Override
    public void a() {
        listView = (ListView) a(R.id.id_list_dir);
        listView.setAdapter(new CommonAdapter<ImageFloder>(b, c,
                R.layout.list_dir_item) {

            @Override
            public void a(ViewHolder helper, ImageFloder item) {

                helper.a(R.id.id_dir_item_name, item.getName());
                helper.b(R.id.id_dir_item_image, item.getFirstImagePath());
                helper.a(R.id.id_dir_item_count, item.getCount() + "张");
            }

        });
    }

    public void setListener(OnImageDirSelected listener) {
        this.listener = listener;
    }

    @Override
    public void b() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (listener != null) {
                    listener.onDirSelected(c.get(position));
                }

            }
        });
    }

    @Override
    public void c() {

    }

    @Override
    protected void a(Object... args) {

    }

    public interface OnImageDirSelected {
        void onDirSelected(ImageFloder floder);
    }
}
