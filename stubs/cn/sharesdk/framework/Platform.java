// Stand-in for the sign-in SDK's cn.sharesdk.framework.Platform, which is not served. Written
// from its callers: a sign-in platform, named QQ, SinaWeibo or Wechat (getName), with the
// account it signed in (getDb).
package cn.sharesdk.framework;

public class Platform {
    public static final String QQ = "QQ";
    public static final String SINA_WEIBO = "SinaWeibo";
    public static final String WECHAT = "Wechat";

    /** The action reported to PlatformActionListener for a sign-in. */
    public static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db;

    public Platform(String name, PlatformDb db) {
        this.name = name;
        this.db = db;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }
}
