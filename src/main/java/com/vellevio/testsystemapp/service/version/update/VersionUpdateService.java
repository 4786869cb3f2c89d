/*
 * Runs one version check per received intent on the IntentService worker thread. It builds the
 * same kind of VersionUpdateData as the bound service, but takes the check URL from the stored
 * Host record.
 */
package com.vellevio.testsystemapp.service.version.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.MyApplication;

import org.litepal.crud.DataSupport;

public class VersionUpdateService extends IntentService {

    private Host host;
    /**
     * Android creates the service through this no-argument constructor.
     */
    public VersionUpdateService() {
        super("VersionUpdateService");
    }

    public VersionUpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        VersionUpdateData updateData = new VersionUpdateData();
        if (host == null) {
            host = DataSupport.find(Host.class, 1);
        }
        if (host != null) {
            String url = host.getKdgFeaturesHost();
            // The path is appended with no separator, so the stored host value must end with a
            // slash.
            updateData.setUrl(url + "android_version_getVersion.action");
            updateData.setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaodeguo/app/");
            updateData.setVersionCode(MyApplication.getVersionCode(getApplicationContext())+"");
            updateData.setFileName("kaodeguo.apk");
            new VersionUpdate(updateData, this);
        }
    }
}
