/*
 * Stand-in for the outside share & sign-in service's platform name, written for this project.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
