/*
 * Stand-in for the outside share & sign-in service, written for this project.
 * getPlatform gives one Platform object per name. Nobody is signed in unless a test says so.
 * Test hooks (only tests call them):
 *   ShareSDK.giveUserForTest(platformName, userId, userName, gender "m"/"f", iconUrl)
 *   ShareSDK.resetForTest()  - forgets all platforms, their users and last shares
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** 测试用: 让该平台有一个已登录的用户 */
    public static void giveUserForTest(String platformName, String userId, String userName, String gender, String iconUrl) {
        getPlatform(platformName).getDb().set(userId, userName, gender, iconUrl);
    }

    /** 测试用: 清空全部平台 */
    public static synchronized void resetForTest() {
        platforms.clear();
    }
}
