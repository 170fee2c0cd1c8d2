// Stand-in for the sign-in SDK's cn.sharesdk.framework.PlatformActionListener, which is not
// served. Written from its callers: how a third-party sign-in ended. The stand-in
// (io.ganguo.opensdk.login.OpenLogin) calls it on a background thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
