/*
 * Stand-in for the outside share & sign-in service's platform, written for this project.
 * Nothing goes to any network. showUser answers onComplete only when a test gave this
 * platform a user (ShareSDK.giveUserForTest), otherwise onError "not signed in".
 * share() keeps a copy of the params (getLastShareForTest(), for tests) and reports
 * onComplete. Callbacks are made at once on the calling thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    /** 分享参数 */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imageUrl;
        private String url;
        private String titleUrl;

        public ShareParams() {
        }

        ShareParams(ShareParams other) {
            shareType = other.shareType;
            title = other.title;
            text = other.text;
            imageUrl = other.imageUrl;
            url = other.url;
            titleUrl = other.titleUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public int getShareType() {
            return shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getTitleUrl() {
            return titleUrl;
        }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private ShareParams lastShare;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** 获取用户信息 */
    public void showUser(String account) {
        if (listener == null) {
            return;
        }
        if (isAuthValid()) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            if ("QQ".equals(name)) {
                result.put("figureurl_qq_2", db.getUserIcon());
            }
            listener.onComplete(this, ACTION_USER_INFOR, result);
        } else {
            listener.onError(this, ACTION_USER_INFOR, new Throwable("not signed in"));
        }
    }

    /** 分享 */
    public void share(ShareParams params) {
        lastShare = new ShareParams(params);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** 测试用: 最近一次分享的参数(副本), 没有时为 null */
    public ShareParams getLastShareForTest() {
        return lastShare;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here and only the stored user is cleared, whereas ShareSDK also
        // clears the platform's web cookies when it is true.
        db.set(null, null, null, null);
    }
}
