/*
 * Stand-in for the outside share & sign-in service's platform name, written for this project.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
