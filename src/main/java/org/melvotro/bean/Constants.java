/*
 * Collects shared keys: the Config key for the saved login user, intent extra names, cache entry
 * names and the timing values for the verification-code countdown. Code that writes a value and
 * code that reads it must use the same constant for the lookup to match.
 */
package org.melvotro.bean;

/**
 * Desc:所有Intent 传递参数定义
 */
public class Constants {

  /**
   * config key
   */
  public static final String CONFIG_LOGIN_USER = "config_login_user";

  /**
   * intent 常量
   */
  public static final String DAILY_DETAILS_INFO = "DIALY_DETAILS_INFO";
  public static final String QINIUTOKEN = "QINIUTOKEN_INFOQ";
  public static final String ARTICLE_ID = "ARTICLE_ID";
  public static final String INTENT_USER_INFO_DATA = "INTENT_USER_INFO_DATA";

  /**
   * 验证码Constants
   */
  public static final long MILLIS_IN_FUTURE = 60000;
  /**
   * With a 60000 ms total and a 1000 ms tick, the countdown ticks 60 times, once per second.
   */
  public static final long COUNT_DOWN_INTERVAL = 1000;

  /**
   * SHARE_KEY Constants
   */
  public static String HOME_CACHE_DATA = "HOME_CACHE_DATA";
  /**
   * These fields are static but not final, so each use reads the current field value.
   */
  public static String NEWEST_CACHE_DATA = "NEWEST_CACHE_DATA";
  public static String USER_SHARE_CACHE_DATA = "USER_SHARE_CACHE_DATA";
  public static String USER_MESSAGE_NUM_CACHE_DATA = "USER_MESSAGE_NUM_CACHE_DATA";
  /**
   * The stored string, not the field name, is the cache key; changing it makes data saved under
   * the old key unreachable.
   */
  public static String USER_COLLECTION_CACHE_DATA = "USER_CONLLECTION_CACHE_DATA";
  public static String USER_LIKES_MESSAGE_CACHE_DATA = "USER_LIKES_MESSAGE_CACHE_DATA";
  public static String USER_COMMENT_MESSAGE_CACHE_DATA = "USER_COMMENT_MESSAGE_CACHE_DATA";
  public static String USER_SYSTEM_MESSAGE_CACHE_DATA = "USER_SYSTEM_MESSAGE_CACHE_DATA";
  public static String USER_INFO_CACHE_DATA = "USER_INFO_ACTIVITY_CACHE_DATA";


  /**
   * 传入评论界面的参数
   */
  public static String COMMENT_COMMENT_ID_PARAMS = "comment_comment_id_params";
  public static String COMMENT_ARTICLE_ID_PARAMS = "comment_article_id_params";
  public static String COMMENT_COMMENT_TYPE_PARAMS = "comment_comment_type_params";
  public static String COMMENT_REPLY_USER_NAME_PARAMS = "comment_reply_user_name_params";


  /**
   * 分享文章的intent传递网址参数
   */
  public static String PUBLISH_ARTICLE_URL_PARAMS = "pubish_article_url_params";
  public static String PUBLISH_ARTICLE_TITLE_PARAMS = "pubish_article_title_params";


  /**
   * 登录成功是判断
   */
  public static final String USER_TAB_LOGIN_ACTIVITY = "USER_TAB_LOGIN_ACTIVITY";
  /**
   * Names the intent extra that carries a target activity after a successful login.
   */
  public static final String PARAM_TO_ACTIVITY = "param_to_activity";

  /**
   * 获取APPConfig
   */
  public static String APP_CONFIG = "APP_CONFIG_CACHE_DATA";

  /**
   * 忘记密码 发送验证码返回数据
   */
  public static final String RESET_PWD_EMAIL_NAME = "RESET_PWD_EMALI_NAME";
  /**
   * As with the cache keys, the string values are what get stored, so they must stay as they are
   * to read data already saved.
   */
  public static final String RESET_PWD_EMAIL_CODE = "RESET_PWD_EMALI_CODE";

}
