// Stand-in for the ShareSDK sign-in and share service: no network, no real accounts.
// getPlatform hands out a Platform for the seven known platform names (null for any other).
// Shares always complete; showUser answers with the profile a test set through
// setTestIdentity, or cancels when none is set.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, HashMap<String, Object>> identities =
            new HashMap<String, HashMap<String, Object>>();
    private static final Map<String, Platform.ShareParams> lastShared =
            new HashMap<String, Platform.ShareParams>();

    private ShareSDK() {
    }

    /** Nothing to set up; may be called any number of times. */
    public static void initSDK(Context context) {
    }

    /** Harmless: platforms keep working after a stop (other screens may still share). */
    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (name == null) {
            return null;
        }
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
        if (QQ.NAME.equals(name)) return new QQ(context);
        if (QZone.NAME.equals(name)) return new QZone(context);
        if (TencentWeibo.NAME.equals(name)) return new TencentWeibo(context);
        if (Renren.NAME.equals(name)) return new Renren(context);
        if (Wechat.NAME.equals(name)) return new Wechat(context);
        if (WechatMoments.NAME.equals(name)) return new WechatMoments(context);
        return null;
    }

    // ---- test hooks ----

    /**
     * Test hook: the signed-in identity for a platform (e.g. QQ.NAME). showUser on that platform
     * then answers onComplete with a copy of this profile map. A null profile removes it, so
     * showUser answers onCancel again.
     */
    public static synchronized void setTestIdentity(String platformName, HashMap<String, Object> profile) {
        if (profile == null) {
            identities.remove(platformName);
        } else {
            identities.put(platformName, new HashMap<String, Object>(profile));
        }
    }

    /** Test hook: the parameters of the last share() on that platform, or null. */
    public static synchronized Platform.ShareParams getLastShared(String platformName) {
        return lastShared.get(platformName);
    }

    /** Test hook: forgets all identities and recorded shares. */
    public static synchronized void resetTestState() {
        identities.clear();
        lastShared.clear();
    }

    static synchronized HashMap<String, Object> identityFor(String platformName) {
        HashMap<String, Object> p = identities.get(platformName);
        return p == null ? null : new HashMap<String, Object>(p);
    }

    static synchronized void recordShare(String platformName, Platform.ShareParams params) {
        lastShared.put(platformName, params);
    }
}
