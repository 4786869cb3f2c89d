/*
 * Test screen that builds a version-update request and then drives the update service from four
 * buttons: start, stop, bind and unbind. The request is made from a fixed URL, a save path, the
 * current version code and a file name. Binding creates the service if needed; once connected, the
 * returned binder is asked to check for updates. A bound flag guards unbinding. On destroy, the
 * screen logs whether the service is running before and after the unbind.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.List;

import com.vellevio.testsystemapp.service.version.update.NewVersionUpdateService;
import com.vellevio.testsystemapp.service.version.update.VersionUpdate;
import com.vellevio.testsystemapp.service.version.update.VersionUpdateData;

public class Cs extends Activity
        implements View.OnClickListener {
    private Button startButton;
    private Button stopButton;
    private Button bindButton;
    private Button unbindButton;
    private ServiceConnection serviceConnection;
    /**
     * Set as soon as a bind is requested and cleared on unbind, so it records the request rather
     * than a confirmed connection.
     */
    private boolean bound;
    NewVersionUpdateService.TaskBinder taskBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs001);
        VersionUpdateData data = new VersionUpdateData();
        data.setUrl("http://www.app-updates.example/kaodeguo/android_version_getVersion.action");
        // The APK is saved in a subdirectory under the root of external storage.
        data.setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaodeguo/app/");
        // Concatenating with "" turns the numeric version code into the string the data object
        // expects.
        data.setVersionCode(MyApplication.getVersionCode(this) + "");
        data.setFileName("kaodeguo.apk");

        new VersionUpdate(data,this);

        // Only one connection object is made per activity instance; onDestroy sets it back to
        // null.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // The cast holds only when the service returns its TaskBinder from the same
                    // process; any other binder type throws ClassCastException.
                    taskBinder = (NewVersionUpdateService.TaskBinder) iBinder;
                    // The application context is passed rather than the activity.
                    taskBinder.checkForUpdate(getApplicationContext());
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };
        }
        startButton = findViewById(R.id.a);
        stopButton = findViewById(R.id.b);
        bindButton = findViewById(R.id.c);
        unbindButton = findViewById(R.id.d);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a:
                Intent startIntent = new Intent(this, NewVersionUpdateService.class);
                startService(startIntent);
                break;
            case R.id.b:
                Intent stopIntent = new Intent(this, NewVersionUpdateService.class);
                stopService(stopIntent);
                break;
            case R.id.c:
                Intent bindIntent = new Intent(this, NewVersionUpdateService.class);
                // BIND_AUTO_CREATE creates the service if it is not running, so the update check
                // runs even without pressing start.
                bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
                // The flag is set whatever bindService returns.
                bound = true;
                break;
            case R.id.d:
                // unbinding a connection that is not bound throws
                if (bound) {
                    unbindService(serviceConnection);
                    bound = false;
                }
                break;
            default:
                break;
        }

    }


    /**
     * Returns true if a running service has exactly this class name, which must be fully
     * qualified. Passing Integer.MAX_VALUE asks for every entry rather than a capped list.
     */
    private boolean isServiceRunning(String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
            if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    protected void onDestroy() {

        //判断某个service是否启动
        boolean serviceRunning = isServiceRunning(NewVersionUpdateService.class.getName());

        Log.e("serviceRunning", "---------------->"+serviceRunning);
        // With no braces, this condition governs only the unbind call. The connection is nulled on
        // the next line whether or not it was bound.
        if (serviceConnection!=null && bound)

        unbindService(serviceConnection);
        serviceConnection = null;
        // A second check after unbinding shows whether the service is still running, for example
        // because it was also started with the start button.
        boolean serviceRunning2 = isServiceRunning(NewVersionUpdateService.class.getName());
        Log.e("NewVersionUpdateServiceName", "---------------->"+NewVersionUpdateService.class.getName());
        Log.e("serviceRunning", "---------------->"+serviceRunning2);
        super.onDestroy();

    }
}
