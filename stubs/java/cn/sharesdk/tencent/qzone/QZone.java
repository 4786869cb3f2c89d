/*
 * Stand-in for the outside share & sign-in service's platform name, written for this project.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
