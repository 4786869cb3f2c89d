/*
 * Stand-in for the outside camera / encoder SDK (a device), written for this project.
 * Only gives the common encoder options.
 */
package com.yixia.camera;

public class FFMpegUtils {

    /** 通用参数 */
    public static String a() {
        return "-y";
    }
}
