/*
 * Bound service whose binder lets a client start an app version check. checkForUpdate loads the
 * Host record with id 1 through LitePal and fills a VersionUpdateData with the check URL, save
 * directory, current version code and APK file name. Constructing VersionUpdate then validates
 * that data and sends the request. The lifecycle callbacks only log.
 */
package com.vellevio.testsystemapp.service.version.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.MyApplication;

import org.litepal.crud.DataSupport;

public class NewVersionUpdateService extends Service {

    /**
     * Cached after the first successful lookup, so later checks on the same service instance skip
     * the database.
     */
    private Host host;

    private TaskBinder binder = new TaskBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(NewVersionUpdateService.class.getSimpleName(), "---------------->onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.e(NewVersionUpdateService.class.getSimpleName(), "---------------->onStartCommand");

        // Returns the default start mode from Service. Starting the service does not run a check;
        // only the binder method does.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.e(NewVersionUpdateService.class.getSimpleName(), "---------------->onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    public class TaskBinder extends Binder {

        public void checkForUpdate(Context context){

            VersionUpdateData updateData = new VersionUpdateData();
            if (host == null) {
                host = DataSupport.find(Host.class, 1);
            }
            // Without a stored Host row no check runs and the caller is not told.
            if (host != null) {
                host.getKdgFeaturesHost();
                updateData.setUrl("http://www.host.example/kaodeguo/android_version_getVersion.action");
                updateData.setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaodeguo/app/");
                // The integer version code becomes a string here, and VersionUpdateHelper parses
                // it back to compare it with the server's.
                updateData.setVersionCode(MyApplication.getVersionCode(context)+"");
                updateData.setFileName("kaodeguo.apk");
                new VersionUpdate(updateData, context);

                LogUtil.e(NewVersionUpdateService.class.getSimpleName(), "---------------->checkForUpdate() executed");
            }

        }

    }

}
