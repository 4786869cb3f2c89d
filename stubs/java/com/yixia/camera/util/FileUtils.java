/*
 * Stand-in for the outside camera SDK's file helpers, written for this project.
 */
package com.yixia.camera.util;

import java.io.File;

public class FileUtils {

    /** 文件存在 */
    public static boolean b(File file) {
        return file != null && file.exists();
    }
}
