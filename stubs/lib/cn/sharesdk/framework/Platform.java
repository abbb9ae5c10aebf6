// Stand-in for a ShareSDK platform (QQ, WeChat, Weibo, ...): share() always completes and
// showUser() answers with the test identity set on ShareSDK (onCancel when none). Results go to
// the listener on a background thread, as the callers expect (they post to a Handler).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {
    /** Share type for a web page link. */
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private volatile PlatformActionListener listener;

    /** The context is not kept: nothing here needs it. */
    protected Platform(Context context) {
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener l) {
        this.listener = l;
    }

    /** Single sign-on switch; nothing to switch here. */
    public void SSOSetting(boolean disable) {
    }

    /** No stored authorization to drop; the test identity stays set. */
    public void removeAccount(boolean removeCookie) {
    }

    /** Asks for the profile of the signed-in (test) identity; the account argument is ignored. */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        final HashMap<String, Object> profile = ShareSDK.identityFor(getName());
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (profile == null) {
                    l.onCancel(Platform.this, ACTION_USER_INFOR);
                } else {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, profile);
                }
            }
        });
    }

    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        final ShareParams p = params;
        if (p != null) {
            ShareSDK.recordShare(getName(), p);
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (p == null) {
                    l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("no share params"));
                } else {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    private static void runInBackground(Runnable r) {
        Thread t = new Thread(r, "share-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /**
     * What to share: the setters the callers use. Title, text and url are kept for the tests to
     * read back; share type, image url and site are taken and dropped.
     */
    public static class ShareParams {
        public String titleUrl;
        public String siteUrl;
        private String title;
        private String text;
        private String url;

        public ShareParams() {
        }

        public void setTitle(String title) { this.title = title; }
        public void setText(String text) { this.text = text; }
        public void setShareType(int shareType) { }
        public void setUrl(String url) { this.url = url; }
        public void setImageUrl(String imageUrl) { }
        public void setSite(String site) { }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

        public String getTitle() { return title; }
        public String getText() { return text; }
        public String getUrl() { return url; }
    }
}
