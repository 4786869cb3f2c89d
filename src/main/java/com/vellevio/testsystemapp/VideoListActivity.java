/*
 * Lists the videos found by VideoProvider. onCreate shows a progress dialog and fetches the list
 * on a worker thread, passing the handler, whose message carries the list back to the UI thread to
 * build the adapter and close the dialog. Thumbnail support builds 120x120 frames in an AsyncTask
 * and adds each to the adapter, and keeps the visible thumbnails across a configuration change so
 * they need not be rebuilt.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.vellevio.testsystemapp.bean.LoadedImage;
import com.vellevio.testsystemapp.bean.Video;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.video.AbstructProvider;
import com.vellevio.testsystemapp.video.VideoProvider;
import com.vellevio.testsystemapp.widget.VideoListViewAdapter;

import java.util.List;

public class VideoListActivity extends Activity {
	private ListView listView;
	private VideoListViewAdapter videoAdapter;
	List<Video> videos;
	private int videoCount;
	private ProgressDialog progressDialog;
	VideoListActivity self;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs0001_video_layout);
        listView=findViewById(R.id.video_list);
        self=this;
        progressDialog=ProgressDialog.show(this, null, "正在加载...");
        new Thread(new Runnable() {

			@Override
			public void run() {
				AbstructProvider videoProvider=new VideoProvider(self);
				// The provider receives the handler; the list reaches the UI through its message
				// as well as through this return value.
				videos=videoProvider.getList(handler);
			}
		}).start();
    }
    //加载视频列表handler
    Handler handler=new Handler()
    {
    	public void handleMessage(Message msg) {
    		// 界面已销毁时不再装载
    		if (listView != null) {
    			// msg.obj is cast unchecked and must be a List of Video.
    			videos = (List<Video>) msg.obj;
    			setupList();
    		}
    	};
    };
    // 将视频动态信息装载到ListView
	private void setupList() {
		// videoCount fixes the loop bound LoadImagesFromSDCard uses.
		videoCount=videos.size();
		videoAdapter=new VideoListViewAdapter(self, videos, R.layout.video_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The click position is used directly as an index into videos.
        		ToastUtil.showToast(self, "点击了"+videos.get(position).getTitle());
        	}
        });
		 //为ListView设置Adapter
		listView.setAdapter(videoAdapter);
		// The dialog shown in onCreate closes only once the adapter is set.
		progressDialog.dismiss();
	}
	
    private void restoreImages(){
        // 加载上次保存的缩略图
        Object retained = getLastNonConfigurationInstance();
        // With nothing retained, thumbnails are generated again in the background.
        if (retained == null) {
            new LoadImagesFromSDCard().execute();
        } else {
            final LoadedImage[] photos = (LoadedImage[]) retained;
            // An empty retained array also triggers regeneration; the loop below then has nothing
            // to show.
            if (photos.length == 0) {
                new LoadImagesFromSDCard().execute();
            }
            for (LoadedImage photo : photos) {
                showImages(photo);
            }
        }
    }
    
    /**
     * 保持缩略图，防止屏幕旋转导致的缩略图重新生成
     */
    @Override
    public Object onRetainNonConfigurationInstance(){
        // Only row views currently on screen are children, e.g. 20 videos with 6 visible rows
        // saves 6 entries.
        final int count       = listView.getChildCount();
        final LoadedImage[] thumbnails   = new LoadedImage[count];
        for (int i = 0 ; i < count; i++) {
            final ImageView imageView = listView.getChildAt(i).findViewById(R.id.video_img);
            // 没有缩略图的视频保存null
            thumbnails[i] = new LoadedImage(imageView.getDrawable() == null ? null : ((BitmapDrawable)imageView.getDrawable()).getBitmap());
        }
        return thumbnails;
    }

    /**
     * Input and result types are unused; each finished thumbnail is published as a LoadedImage
     * progress value.
     */
    class LoadImagesFromSDCard extends AsyncTask<Object, LoadedImage, Object>{

        @Override
        public void onProgressUpdate(LoadedImage... value){
            publishImages(value);
        }
        
        @Override
        protected Object doInBackground(Object... params){
            Bitmap bitmap   = null;
                for (int i = 0; i <VideoListActivity.this.videoCount; i++) 
                {
                	String path = videos.get(i).getPath();
                	// A video whose frame cannot be read yields null and is skipped, so fewer
                	// images than videos may be published.
                	bitmap=createThumbnail(path,120,120,MediaStore.Images.Thumbnails.MINI_KIND);
                    

                    if (bitmap != null) {
                        publishProgress(new LoadedImage(bitmap));
                    }
                }
            // Returns only the last bitmap, which onPostExecute ignores.
            return bitmap;
        }
        
        public void publishImages(LoadedImage... value){
            showImages(value);
        }
        
        @Override
        protected void onPostExecute(Object result){
            super.onPostExecute(result);
        }
    }
    /***
     * 创建视频缩略图
     */
    private Bitmap createThumbnail(String filePath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);		
		// OPTIONS_RECYCLE_INPUT frees the full-size frame after scaling; extractThumbnail returns
		// null when that frame is null.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
    
    /**
     * Every image is set on the same R.id.ddd view, so it ends up showing the last one, while each
     * is also appended to the adapter and triggers a refresh.
     */
    private void showImages(LoadedImage... value)
    {
        for(LoadedImage p:value){
        	// 显示缩略图并加入到适配器中
        	ImageView smallimg=findViewById(R.id.ddd);
			smallimg.setImageBitmap(p.getBitmap());
            videoAdapter.addImage(p);
            videoAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onDestroy(){
        progressDialog.dismiss();
        if(listView!=null){
            // Clearing listView makes the handler skip setupList if the list arrives after the
            // screen is destroyed.
            listView = null;
        }
        
        if(videos!=null){
        	videos = null;
        }
        super.onDestroy();
    }
}
