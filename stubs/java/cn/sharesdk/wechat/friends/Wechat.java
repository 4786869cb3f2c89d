/*
 * Stand-in for the outside share & sign-in service's platform name, written for this project.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
