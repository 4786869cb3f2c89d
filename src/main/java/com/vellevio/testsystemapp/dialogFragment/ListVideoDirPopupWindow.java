/*
 * A popup that lists video folders, with each row showing the folder name, a thumbnail from its
 * first video and how many videos it holds. Tapping a row hands that folder to the registered
 * OnVideoDirSelected listener. The counts come from the videosByDir map passed in, not from the
 * folder objects.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.bean.VideoEntity;
import com.vellevio.testsystemapp.bean.VideoFloder;
import com.vellevio.testsystemapp.util.BasePopupWindowForListView;
import com.vellevio.testsystemapp.util.CommonAdapter;
import com.vellevio.testsystemapp.util.ViewHolder;

import java.util.List;
import java.util.Map;

public class ListVideoDirPopupWindow extends BasePopupWindowForListView<VideoFloder> {

    /**
     * Keyed by folder directory; every folder in the list needs an entry, because the row count
     * calls size() on the lookup directly.
     */
    Map<String,List<VideoEntity>> videosByDir;
    private ListView listView;

    public ListVideoDirPopupWindow(int width, int height, List<VideoFloder> datas, View contentView, Map<String,List<VideoEntity>> videosByDir) {
        super(contentView, width, height, true, datas);
        this.videosByDir = videosByDir;

    }

    OnVideoDirSelected dirSelectedListener;

    @Override
    protected void setParams(Object... params) {

    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new CommonAdapter<VideoFloder>(context,items, R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder viewHolder, VideoFloder item) {
                viewHolder.setText(R.id.id_dir_item_name, item.getName());
                viewHolder.loadImage(R.id.id_dir_item_image, item.getFirstVideoPath());
                // A folder with five videos shows "5个".
                viewHolder.setText(R.id.id_dir_item_count, videosByDir.get(item.getDir()).size() + "个");
            }
        });

    }

    /**
     * Can be set after initData, because the click handler reads the field on each tap.
     */
    public void setOnVideoDirSelected(OnVideoDirSelected listener) {
        this.dirSelectedListener = listener;
    }


    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dirSelectedListener != null) {
                    dirSelectedListener.onDirSelected(items.get(position));
                }
            }
        });

    }

    @Override
    public void initListeners() {

    }

    public interface OnVideoDirSelected {
        void onDirSelected(VideoFloder folder);
    }

}
