/*
 * Stand-in for the outside camera / encoder SDK (a device), written for this project.
 * Only gives the fixed video cache directory.
 */
package com.yixia.camera;

import android.os.Environment;

public class VCamera {

    /** 视频缓存目录 */
    public static String c() {
        return Environment.getExternalStorageDirectory() + "/kaodeguo/video/";
    }
}
