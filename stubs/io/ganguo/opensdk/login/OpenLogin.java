// Stand-in for the maker's io.ganguo.opensdk library (third-party sign-in), which is not served.
// Written from its callers. No platform app or server is contacted: a sign-in completes with the
// account that system properties give for the platform, read when the sign-in is asked for:
//   opensdk.<platform>.uid (required), opensdk.<platform>.name, opensdk.<platform>.icon,
//   opensdk.<platform>.gender, where <platform> is QQ, SinaWeibo or Wechat.
// Without a uid the listener's onError is called. The listener is called on a background thread.
package io.ganguo.opensdk.login;

import android.app.Activity;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

public class OpenLogin {

    public static void loginQQ(Activity activity, PlatformActionListener listener) {
        login(Platform.QQ, listener);
    }

    public static void loginSinaWeibo(Activity activity, PlatformActionListener listener) {
        login(Platform.SINA_WEIBO, listener);
    }

    public static void loginWechat(Activity activity, PlatformActionListener listener) {
        login(Platform.WECHAT, listener);
    }

    private static void login(String name, final PlatformActionListener listener) {
        String prefix = "opensdk." + name + ".";
        final String uid = System.getProperty(prefix + "uid", "");
        PlatformDb db = new PlatformDb(uid,
                System.getProperty(prefix + "name", ""),
                System.getProperty(prefix + "icon", ""),
                System.getProperty(prefix + "gender", ""));
        final Platform platform = new Platform(name, db);
        final String missing = prefix + "uid";
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (uid.isEmpty()) {
                    listener.onError(platform, Platform.ACTION_AUTHORIZING,
                            new Exception("no account set for " + platform.getName() + ": " + missing));
                } else {
                    listener.onComplete(platform, Platform.ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            }
        }, "OpenLogin-" + name).start();
    }
}
