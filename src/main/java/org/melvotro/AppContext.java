/*
 * Holds the app-wide login state: the logged-in user, kept in memory and also saved as JSON in
 * Config, and a list of the activities that belong to the login flow. onCreate calls initHttp, and
 * initHttp attaches the user's token header whenever a user is stored. LoginSuccess and
 * LoginOutSuccess store or clear the user, refresh the HTTP setup, post LoginEvent and an optional
 * SwitchTabEvent through EventHub, then finish every tracked login activity. getInstance casts the
 * BaseContext singleton, so the application context must be an AppContext.
 */
package org.melvotro;

import android.app.Activity;

import io.ganguo.library.BaseContext;
import io.ganguo.library.Config;
import io.ganguo.library.core.event.EventHub;
import io.ganguo.library.core.http.HttpFactory;
import io.ganguo.library.util.CollectionUtils;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.gson.GsonUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;
import io.ganguo.opensdk.OpenSDK;

import java.util.ArrayList;
import java.util.List;

import org.melvotro.bean.Constants;
import org.melvotro.dto.UserDTO;
import org.melvotro.entity.UserInfo;
import org.melvotro.ui.activity.attestation.LoginHomeActivity;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.LoginEvent;
import org.melvotro.ui.event.SwitchTabEvent;
import org.melvotro.util.Https;

public class AppContext extends BaseContext {
  private final Logger logger = LoggerFactory.getLogger(AppContext.class);
  private final AppEnvironment environment;
  /**
   * Login screens register themselves here so they can all be closed together; duplicates are not
   * filtered, and remove drops only the first match.
   */
  private final List<Activity> loginActivityManage;
  /**
   * Null means "not loaded yet" as well as "logged out"; getLoginUser fills it from Config on
   * demand.
   */
  private UserInfo mUser;

  public AppContext() {
    environment = new AppEnvironment();
    loginActivityManage = new ArrayList<>();
    mUser = null;
  }

  public void addLoginActivity(Activity activity) {
    loginActivityManage.add(activity);
  }

  public void removeLoginActivity(Activity activity) {
    loginActivityManage.remove(activity);
  }

  public void clearLoginActivityManage() {
    loginActivityManage.clear();
  }

  /**
   * 关闭登录的Activity集合
   */
  public void finishAllLogInActivity() {
    // Walks from the newest entry back to the oldest; the list is cleared afterwards, so finished
    // activities are not kept.
    for (int index = loginActivityManage.size() - 1; index >= 0; index--) {
      loginActivityManage.get(index).finish();
    }
    loginActivityManage.clear();
  }

  /**
   * 是否包含了LoginHomeActivity
   */
  public boolean isContainsHomeActivity() {
    boolean contains = false;
    if (!CollectionUtils.isEmpty(loginActivityManage)) {
      for (Activity activity : loginActivityManage) {
        if (activity instanceof LoginHomeActivity) {
          contains = true;
          break;
        }
      }
    }
    return contains;
  }

  /**
   * 记录登录用户数据，发送登录成功Event事件
   */
  public void LoginSuccess(UserDTO userDTO, boolean change) {
    // A null DTO does nothing: no event is posted and the login activities stay open.
    if (userDTO != null) {
      // 持久化用户数据
      setUser(userDTO.getData());
      // 初始化Heard
      initHttp();
      // 发送登录成功事件
      EventHub.post(new LoginEvent(true));
      // 切换页面
      if (change) {
        EventHub.post(new SwitchTabEvent(Page.USER));
      }
      // 关闭登录相关活动
      finishAllLogInActivity();
    }
  }

  /**
   * 注销用户数据，发送注销事件
   */
  public void LoginOutSuccess(Page page) {
    // The user must be cleared before initHttp runs, so that isLogined is false there.
    setUser(null);
    // 初始化Heard
    HttpFactory.getHttpService().addHeader("token", "");
    initHttp();
    // 切换页面
    if (page != null) {
      EventHub.post(new SwitchTabEvent(page));
    }
    // 关闭登录相关活动
    finishAllLogInActivity();
    // 发送其他页面注销事件
    EventHub.post(new LoginEvent(false));
  }


  public static AppContext getInstance() {
    return (AppContext) BaseContext.getInstance();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    initHttp();
    logger.i("App started!");
    OpenSDK.initProduct(this);
  }

  public UserInfo getLoginUser() {
    // With nothing stored, or an empty string, this returns null and reads Config again on every
    // call.
    if (mUser == null) {
      String json = Config.getString(Constants.CONFIG_LOGIN_USER);
      if (StringUtils.isNotEmpty(json)) {
        mUser = GsonUtils.fromJson(json, UserInfo.class);
      }
    }

    return mUser;
  }

  public void setUser(UserInfo user) {
    mUser = user;
    // Passing null deletes the saved entry instead of writing JSON, so the next cold start reads
    // no user.
    if (user != null) {
      Config.putString(Constants.CONFIG_LOGIN_USER, GsonUtils.toJson(user));
    } else {
      Config.remove(Constants.CONFIG_LOGIN_USER);
    }
  }

  public boolean isLogined() {
    return getLoginUser() != null;
  }

  /**
   * 配置网络
   */
  public void initHttp() {
    Https.init();
    // The token is read through getLoginUser, so a user saved by an earlier run is applied at
    // startup as well.
    if (isLogined()) {
      HttpFactory.getHttpService().addHeader("token", getLoginUser().getToken());
    }
  }
}
