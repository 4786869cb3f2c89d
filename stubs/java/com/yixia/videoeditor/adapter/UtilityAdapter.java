/*
 * Stand-in for the outside native encoder (a device), written for this project.
 * FFmpegRun does no transcoding: it copies the command's -i "<in>" file to its last
 * quoted path; 0 on success, non-zero when the input (or a separate output)
 * is missing or the copy fails.
 */
package com.yixia.videoeditor.adapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityAdapter {

    private static final Pattern INPUT = Pattern.compile("-i\\s+\"([^\"]*)\"");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    /** 初始化滤镜解析: 无事可做 */
    public static void b() {
    }

    /** 释放滤镜解析: 无事可做 */
    public static void c() {
    }

    public static int FFmpegRun(String tag, String cmd) {
        Matcher in = INPUT.matcher(cmd);
        if (!in.find()) {
            return 1;
        }
        File input = new File(in.group(1));
        String output = null;
        Matcher quoted = QUOTED.matcher(cmd);
        while (quoted.find()) {
            output = quoted.group(1);
        }
        if (!input.isFile() || output.equals(input.getPath())) {
            return 1;
        }
        File out = new File(output);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try {
            InputStream is = new FileInputStream(input);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            } finally {
                is.close();
                os.close();
            }
        } catch (IOException e) {
            return 2;
        }
        return 0;
    }
}
