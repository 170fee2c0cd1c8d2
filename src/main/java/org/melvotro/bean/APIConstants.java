/*
 * Lists every server endpoint as a string constant, each made by appending a path to BASE_URL.
 * Because the fields are static final and built from literals, Java treats them as compile-time
 * constants and copies their values into the classes that use them. Changing a value here
 * therefore needs those classes rebuilt too. Callers pick an endpoint by field name; no code in
 * this class chooses or checks one.
 */
package org.melvotro.bean;

/**
 * Desc:所有请求和接口
 */
public class APIConstants {

    /**
     * This is a separate constant from BuildConfig.BASE_URL, even though both hold the same text;
     * changing one does not change the other.
     */
    public final static String BASE_URL = "http://news-app.example";

    public final static String URL_CONFIG_DATA = BASE_URL + "/api/v1/check/login";

    /**
     * This is the only endpoint whose path has no v1 segment.
     */
    public final static String URL_PERFORMANCES = BASE_URL + "/api/performances";

    public final static String URL_GET_RECOMMEND_ARTICLE = BASE_URL + "/api/v1/recommend/all";

    public final static String URL_GET_NEWEST_ARTICLE = BASE_URL + "/api/v1/newest/all";

    public final static String URL_POST_PUBLISH = BASE_URL + "/api/v1/publish";

    public final static String URL_POST_PUBLISH_URL = BASE_URL + "/api/v1/publish/url";

    public final static String URL_POST_SEARCH = BASE_URL + "/api/v1/search";

    public final static String URL_GET_USER_INFO = BASE_URL + "/api/v1/user/share";

    public final static String URL_GET_USER_DATA = BASE_URL + "/api/v1/my/profile";

    public final static String URL_DAILY_ACTIVITY = BASE_URL + "/api/v1/article/data";

    public final static String URL_POST_COMMENT_ALL = BASE_URL + "/api/v1/comment/all";

    public final static String URL_POST_COMMENT = BASE_URL + "/api/v1/comment";

    public final static String URL_POST_COMMENT_REPLY = BASE_URL + "/api/v1/comment/reply";

    /**
     * The like and star actions come in pairs, one path to add and one path with a cancel- prefix
     * to undo.
     */
    public final static String URL_LIKED_ARTICLE = BASE_URL + "/api/v1/like/article";

    public final static String URL_DELETE_LIKED_ARTICLE = BASE_URL + "/api/v1/like/cancel-article";

    public static final String URL_POST_COLLECTION_ARTICLE = BASE_URL + "/api/v1/star/article";

    public static final String URL_DELETE_COLLECTION_ARTICLE = BASE_URL + "/api/v1/star/cancel-article";

    public static final String URL_GET_COLLECTION_ARTICLE = BASE_URL + "/api/v1/my/star";

    public static final String URL_GET_SHARE_ARTICLE = BASE_URL + "/api/v1/my/share";

    /**
     * Deleting a share uses its own path under my/ rather than a cancel- path like likes and
     * stars.
     */
    public static final String URL_DELETE_SHARE_ARTICLE = BASE_URL + "/api/v1/my/share-delete";

    public static final String URL_POST_EMAIL_REGISTER = BASE_URL + "/api/v1/register";

    public static final String URL_POST_OTHER_LOGIN = BASE_URL + "/api/v1/login/third-party";

    public static final String URL_POST_RESET_PWD = BASE_URL + "/api/v1/resetpwd";

    public static final String URL_VALIDATE_CODE = BASE_URL + "/api/v1/resetpwd/validate";

    /**
     * Registration and password reset request email codes from separate paths, and the reset flow
     * has its own validate step.
     */
    public static final String URL_GET_EMAIL_CODE = BASE_URL + "/api/v1/register/email-code";

    public static final String URL_GET_RESETPWD_EMAIL_CODE = BASE_URL + "/api/v1/resetpwd/email-code";

    public static final String URL_LOGIN = BASE_URL + "/api/v1/login/email";

    public static final String URL_GET_QINIU_TOKEN = BASE_URL + "/api/v1/qiniu/upload-token";

    public static final String URL_POST_MODIFY_USER_AVATAR = BASE_URL + "/api/v1/modify/user-avatar";

    public static final String URL_POST_MODIFY_USER_INTROD = BASE_URL + "/api/v1/modify/user-introd";

    public static final String URL_POST_MODIFY_USER_NAME = BASE_URL + "/api/v1/modify/user-name";

    /**
     * The notification paths share one prefix: the bare path for counts, plus like, comment and
     * system sub-paths for each list.
     */
    public static final String URL_GET_NOTIFICATION_NUM = BASE_URL + "/api/v1/notification";

    public static final String URL_GET_LIKE_NOTIFICATION = BASE_URL + "/api/v1/notification/like";

    public static final String URL_GET_COMMENT_NOTIFICATION = BASE_URL + "/api/v1/notification/comment";

    public static final String URL_GET_SYSTEM_MESSAGE = BASE_URL + "/api/v1/notification/system";
}
