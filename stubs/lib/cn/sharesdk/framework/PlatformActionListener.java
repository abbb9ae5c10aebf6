// Stand-in for the ShareSDK platform callback: the sign-in/share stand-in reports every
// share() and showUser() result here, always from a background thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
