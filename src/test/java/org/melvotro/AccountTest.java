/*
 * Drives the account screens (the login home, email login, register and password reset) in
 * Robolectric against the server that AppTestCase starts, by typing into fields and tapping as a
 * user would. The first group walks whole journeys and checks what AppContext and Config end up
 * holding, which screens finish and which toasts appear. The second group feeds bad input and
 * server refusals, and checks the exact toast and that nobody is logged in afterwards. Third-party
 * accounts are set as opensdk.* system properties before the tap. clearAccounts removes them after
 * every test.
 */
package org.melvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.ganguo.library.Config;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.melvotro.bean.Constants;
import org.melvotro.entity.UserInfo;
import org.melvotro.ui.activity.MainActivity;
import org.melvotro.ui.activity.attestation.EmailLoginActivity;
import org.melvotro.ui.activity.attestation.LoginHomeActivity;
import org.melvotro.ui.activity.attestation.RegisterActivity;
import org.melvotro.ui.activity.attestation.ResetActivity;
import org.melvotro.ui.activity.attestation.ResetPasswordActivity;
import org.melvotro.util.InfoQUtil;
import org.robolectric.shadows.ShadowToast;

/** The login screen, email login, register, third-party login, password reset. */
public class AccountTest extends AppTestCase {

  /**
   * System properties live for the whole JVM, so an account set by one test would still be there
   * for the next test unless it is cleared here.
   */
  @After
  public void clearAccounts() {
    // Builds all nine keys, one for each of the three platforms and three fields, for example
    // opensdk.QQ.uid or opensdk.Wechat.icon, whether or not the test set them.
    for (String p : new String[] {"QQ", "SinaWeibo", "Wechat"}) {
      for (String k : new String[] {"uid", "name", "icon"}) {
        System.clearProperty("opensdk." + p + "." + k);
      }
    }
  }

  // ---- what a user does

  @Test
  public void loginScreenOpensFromTheUserTabWithTheConfiguredEntriesAndCloses() throws Exception {
    MainActivity main = launch(MainActivity.class);
    // The helper waits for the app config to be cached before it taps the tab, so the login home
    // reads the switches that decide which entries it shows.
    Activity home = openLoginFromUserTab(main);
    // The extra marks that the login home was opened from the user tab.
    assertTrue(home.getIntent().getBooleanExtra("USER_TAB_LOGIN_ACTIVITY", false));
    // The user tab button stays unselected while no one is logged in.
    assertFalse(main.findViewById(R.id.ibtn_user).isSelected());
    assertEquals(View.VISIBLE, home.findViewById(R.id.ll_share_qq).getVisibility());
    assertEquals(View.VISIBLE, home.findViewById(R.id.ll_share_sina).getVisibility());
    assertEquals(View.VISIBLE, home.findViewById(R.id.ll_share_wechat).getVisibility());
    // The finger lands on the label that is drawn over the close button and is dispatched through
    // the window. The screen must close on a real touch on that label, not only on performClick.
    touch(label(home.findViewById(R.id.ibtn_close)));
    assertTrue(home.isFinishing());
  }

  @Test
  public void emailLoginStoresTheUserAndShowsTheUserTab() throws Exception {
    MainActivity main = launch(MainActivity.class);
    Activity home = openLoginFromUserTab(main);
    // This link opens the email login form, which next() then launches from the started intent.
    tap(home.findViewById(R.id.tv_phone_login));
    Activity email = next(home);
    type(email, R.id.et_email, "wang@example.com");
    type(email, R.id.et_password, "wang12345");
    tap(email.findViewById(R.id.btn_login));
    // The login request answers off the main thread, so the test polls until AppContext reports a
    // login.
    waitUntil(() -> AppContext.getInstance().isLogined());
    // Lets the callbacks that run after the login finish both screens and select the user tab.
    settle();
    UserInfo user = AppContext.getInstance().getLoginUser();
    // Id "2" and the nickname checked below are the server's data for this account. The nickname
    // must also appear in the persisted login JSON under CONFIG_LOGIN_USER.
    assertEquals("2", user.getId());
    assertTrue(Config.getString(Constants.CONFIG_LOGIN_USER).contains("读者小王"));
    assertTrue(email.isFinishing());
    assertTrue(home.isFinishing());
    assertTrue(main.findViewById(R.id.ibtn_user).isSelected());
  }

  @Test
  public void registerWithAMailedCodeCreatesTheAccountAndLogsIn() throws Exception {
    Activity email = launch(EmailLoginActivity.class);
    tap(email.findViewById(R.id.tv_register));
    Activity register = next(email);
    type(register, R.id.et_email, "mei@example.com");
    type(register, R.id.et_password, "mei12345");
    type(register, R.id.et_password_confirm, "mei12345");
    Button codeButton = (Button) register.findViewById(R.id.btn_verification);
    // The button is disabled and shows a bare "60" straight after the click, before any server
    // answer: the countdown starts first.
    codeButton.performClick();
    assertFalse(codeButton.isEnabled());
    assertEquals("60", codeButton.getText().toString());
    // Lets the send-code answer arrive, and with it the confirmation toast.
    settle();
    assertEquals("验证码已发送到邮箱", ShadowToast.getTextOfLatestToast());
    // Moves the main looper's clock 5 seconds on, so the countdown has ticked and the label reads
    // something like "55s".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertTrue(codeButton.getText().toString().matches("5[0-9]s"));
    // mailedCode returns the code the server recorded for that address, as the user would read it
    // from the mail.
    type(register, R.id.et_code, server.mailedCode("mei@example.com"));
    tap(register.findViewById(R.id.btn_register));
    waitUntil(() -> AppContext.getInstance().isLogined());
    settle();
    // The username comes out as the part of the address before the @.
    assertEquals("mei", AppContext.getInstance().getLoginUser().getUsername());
    assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    // Both the register screen and the email login form that opened it finish once the account
    // logs in.
    assertTrue(register.isFinishing());
    assertTrue(email.isFinishing());
  }

  @Test
  public void thirdPartyLoginSendsThePlatformAccountAndLogsIn() throws Exception {
    // The QQ account the tap below logs in with. The assertions expect the logged-in user to carry
    // this name and icon.
    System.setProperty("opensdk.QQ.uid", "qq-7001");
    System.setProperty("opensdk.QQ.name", "企鹅用户");
    System.setProperty("opensdk.QQ.icon", "http://img.example/qq-7001.png");
    MainActivity main = launch(MainActivity.class);
    Activity home = openLoginFromUserTab(main);
    // The QQ entry is visible because openLoginFromUserTab waited for the cached config.
    tap(home.findViewById(R.id.ll_share_qq));
    waitUntil(() -> AppContext.getInstance().isLogined());
    settle();
    UserInfo user = AppContext.getInstance().getLoginUser();
    assertEquals("企鹅用户", user.getUsername());
    assertEquals("http://img.example/qq-7001.png", user.getAvatar());
    assertTrue(home.isFinishing());
    assertTrue(main.findViewById(R.id.ibtn_user).isSelected());
  }

  @Test
  public void resetPasswordWithAMailedCodeReplacesTheOldPassword() throws Exception {
    Activity email = launch(EmailLoginActivity.class);
    tap(email.findViewById(R.id.tv_forgot_password));
    Activity reset = next(email);
    type(reset, R.id.et_email, "jie@example.com");
    // Only the email is needed to ask for a reset code.
    tap(reset.findViewById(R.id.btn_get_code));
    assertEquals("验证码已发送到邮箱", ShadowToast.getTextOfLatestToast());
    type(reset, R.id.et_code, server.mailedCode("jie@example.com"));
    // A correct code moves on to the new-password screen.
    tap(reset.findViewById(R.id.btn_next));
    Activity newPassword = next(reset);
    type(newPassword, R.id.et_password, "jieNew99");
    tap(newPassword.findViewById(R.id.btn_done));
    assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
    // Once the reset succeeds, the new-password screen finishes and starts the email login form.
    assertTrue(newPassword.isFinishing());
    Activity login = next(newPassword);
    assertTrue(login instanceof EmailLoginActivity);
    type(login, R.id.et_email, "jie@example.com");
    // The old password is refused after the reset, with the wrong-email-or-password toast, and no
    // login happens.
    type(login, R.id.et_password, "jie12345");
    tap(login.findViewById(R.id.btn_login));
    assertEquals("邮箱或密码错误", ShadowToast.getTextOfLatestToast());
    assertFalse(AppContext.getInstance().isLogined());
    type(login, R.id.et_password, "jieNew99");
    tap(login.findViewById(R.id.btn_login));
    waitUntil(() -> AppContext.getInstance().isLogined());
    // Id "3" is this account on the server, and the new password logs it in.
    assertEquals("3", AppContext.getInstance().getLoginUser().getId());
  }

  // ---- rules and error paths

  @Test
  public void loginEntriesFollowTheCachedSwitchesAndHideWithoutConfig() {
    // Launched before any app config is in the cache: QQ and Weibo stay hidden, while WeChat shows
    // regardless of the config.
    Activity bare = launch(LoginHomeActivity.class);
    assertEquals(View.GONE, bare.findViewById(R.id.ll_share_qq).getVisibility());
    assertEquals(View.GONE, bare.findViewById(R.id.ll_share_sina).getVisibility());
    assertEquals(View.VISIBLE, bare.findViewById(R.id.ll_share_wechat).getVisibility());
    // Waits for the app's own config request to fill the cache, so it can't overwrite the value
    // put below.
    waitUntil(() -> InfoQUtil.getGCache(Constants.APP_CONFIG) != null);
    // "no" hides QQ, but "No" leaves Weibo visible: the check is case-sensitive.
    InfoQUtil.putGCache(Constants.APP_CONFIG, "{\"qq\":\"no\",\"weibo\":\"No\"}");
    Activity home = launch(LoginHomeActivity.class);
    assertEquals(View.GONE, home.findViewById(R.id.ll_share_qq).getVisibility());
    assertEquals(View.VISIBLE, home.findViewById(R.id.ll_share_sina).getVisibility());
  }

  @Test
  public void thirdPartyLoginWithoutAnAccountOrWechatDoesNotLogIn() {
    InfoQUtil.putGCache(Constants.APP_CONFIG, "{\"qq\":\"yes\",\"weibo\":\"yes\"}");
    Activity home = launch(LoginHomeActivity.class);
    // No opensdk.SinaWeibo.* properties are set, so the platform yields no account: nobody logs in
    // and the screen stays open.
    tap(home.findViewById(R.id.ll_share_sina));
    settle();
    assertFalse(AppContext.getInstance().isLogined());
    assertFalse(home.isFinishing());
    // A WeChat uid is set, but the WeChat app is not installed here. The install check refuses
    // first, with its toast, and nobody logs in.
    System.setProperty("opensdk.Wechat.uid", "wx-1");
    tap(home.findViewById(R.id.ll_share_wechat));
    assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
    settle();
    assertFalse(AppContext.getInstance().isLogined());
  }

  @Test
  public void emailLoginChecksEmailAndPasswordBeforeSending() {
    Activity login = launch(EmailLoginActivity.class);
    // Each row is email, password, expected toast. The checks run email-empty, email-format,
    // password-empty, too short, too long. Whitespace counts as empty. " wang1 " is 7 characters
    // but only 5 once trimmed, so it is too short. The 17-character password is too long. The
    // second row's empty password is never reached, because the email format fails first.
    String[][] cases = {
      {"  ", "wang12345", "邮箱账号不能为空"},
      {"wang@example", "", "邮箱账号格式不正确"},
      {"wang@example.com", "   ", "密码不能为空"},
      {"wang@example.com", " wang1 ", "密码不能少于6位"},
      {"wang@example.com", "wang1234567890123", "密码不能多于16位"},
    };
    for (String[] c : cases) {
      type(login, R.id.et_email, c[0]);
      type(login, R.id.et_password, c[1]);
      // toastOfTap clears the old toast first, so each row's expected text must come from its own
      // tap.
      assertEquals(c[2], toastOfTap(login, R.id.btn_login));
    }
    assertFalse(AppContext.getInstance().isLogined());
  }

  @Test
  public void registerChecksBothPasswordsBeforeMailingACode() {
    Activity register = launch(RegisterActivity.class);
    // Read from the app's resources, so the comparison follows whatever that string holds.
    String passCheck = register.getString(R.string.pass_check);
    // Each row is email, password, confirmation, expected toast. The password is checked for
    // empty, under 6 and over 16 characters, then the confirmation the same way, then the
    // character rule (pass_check), then equality. "mei_1234" has a valid length of 8 but fails the
    // character rule. The last row passes every check except the equality check.
    String[][] cases = {
      {"", "mei12345", "mei12345", "邮箱账号不能为空"},
      {"mei.example.com", "mei12345", "mei12345", "邮箱账号格式不正确"},
      {"mei@example.com", "", "mei12345", "输入密码不能为空"},
      {"mei@example.com", "mei12", "mei12345", "输入密码不能少于6位"},
      {"mei@example.com", "mei1234567890abcd", "mei12345", "输入密码不能多于16位"},
      {"mei@example.com", "mei12345", " ", "确认密码不能为空"},
      {"mei@example.com", "mei12345", "mei12", "确认密码不能少于6位"},
      {"mei@example.com", "mei12345", "mei1234567890abcd", "确认密码不能多于16位"},
      {"mei@example.com", "mei_1234", "mei_1234", passCheck},
      {"mei@example.com", "mei12345", "mei54321", "两次密码输入不一致"},
    };
    for (String[] c : cases) {
      type(register, R.id.et_email, c[0]);
      type(register, R.id.et_password, c[1]);
      type(register, R.id.et_password_confirm, c[2]);
      assertEquals(c[3], toastOfTap(register, R.id.btn_verification));
    }
    // None of the refused taps reached the server: no code exists for the address.
    assertNull(server.mailedCode("mei@example.com"));
    // The button stays enabled because no countdown was started.
    assertTrue(register.findViewById(R.id.btn_verification).isEnabled());
  }

  @Test
  public void registerRefusesAMissingMovedOrWrongCode() {
    Activity register = launch(RegisterActivity.class);
    type(register, R.id.et_email, "mei@example.com");
    type(register, R.id.et_password, "mei12345");
    type(register, R.id.et_password_confirm, "mei12345");
    assertEquals("验证码已发送到邮箱", toastOfTap(register, R.id.btn_verification));
    String code = server.mailedCode("mei@example.com");
    // The register tap with an empty code field is refused locally.
    assertEquals("验证码不能为空", toastOfTap(register, R.id.btn_register));
    type(register, R.id.et_code, code);
    // The code is bound to the address it was mailed to. Changing the email to another address
    // with the same code gives the mismatch toast.
    type(register, R.id.et_email, "mei2@example.com");
    assertEquals("邮箱跟验证码不匹配", toastOfTap(register, R.id.btn_register));
    type(register, R.id.et_email, "mei@example.com");
    // Picks a six-digit code that surely differs from the mailed one: "000001" when the mailed
    // code is "000000", "000000" otherwise.
    type(register, R.id.et_code, code.equals("000000") ? "000001" : "000000");
    assertEquals("验证码错误", toastOfTap(register, R.id.btn_register));
    assertFalse(AppContext.getInstance().isLogined());
  }

  @Test
  public void codeButtonCountsDownAndResetsWhenTheServerRefuses() {
    Activity register = launch(RegisterActivity.class);
    type(register, R.id.et_email, "wang@example.com");
    type(register, R.id.et_password, "wang12345");
    type(register, R.id.et_password_confirm, "wang12345");
    // The server refuses an address that is already registered, and the button must return to its
    // ready state rather than keep counting down.
    assertEquals("该邮箱已注册", toastOfTap(register, R.id.btn_verification));
    assertCodeButtonReady(register, R.id.btn_verification);

    Activity reset = launch(ResetActivity.class);
    type(reset, R.id.et_email, "nobody@example.com");
    // The reset screen refuses an address the server doesn't know, with the same reset of its
    // button.
    assertEquals("该邮箱未注册", toastOfTap(reset, R.id.btn_get_code));
    assertCodeButtonReady(reset, R.id.btn_get_code);
    type(reset, R.id.et_email, "jie@example.com");
    assertEquals("验证码已发送到邮箱", toastOfTap(reset, R.id.btn_get_code));
    assertFalse(reset.findViewById(R.id.btn_get_code).isEnabled());
    // After the full 60 seconds of looper time the countdown's finish restores the label to "验证"
    // and re-enables the button.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    assertCodeButtonReady(reset, R.id.btn_get_code);
  }

  @Test
  public void resetChecksEmailCodeAndNewPassword() {
    Activity reset = launch(ResetActivity.class);
    // Whitespace counts as empty for the get-code button too.
    type(reset, R.id.et_email, " ");
    assertEquals("邮箱账号不能为空", toastOfTap(reset, R.id.btn_get_code));
    type(reset, R.id.et_email, "jie@");
    // The next button also checks the email format before it looks at the code.
    assertEquals("邮箱账号格式不正确", toastOfTap(reset, R.id.btn_next));
    type(reset, R.id.et_email, "jie@example.com");
    assertEquals("请输入验证码", toastOfTap(reset, R.id.btn_next));
    type(reset, R.id.et_code, "123");
    // "123" is a wrong code. After all these refusals, no screen has been started.
    assertEquals("验证码错误", toastOfTap(reset, R.id.btn_next));
    assertNull(shadowOf(reset).getNextStartedActivity());

    // Launched directly, without an intent extra, to test only its password checks.
    Activity newPassword = launch(ResetPasswordActivity.class);
    String[][] cases = {
      {"  ", "密码不能为空"},
      {"jie12", "密码不能少于6位"},
      {"jie1234567890abcd", "密码不能多于16位"},
      {"jie 12345", newPassword.getString(R.string.pass_check)},
    };
    for (String[] c : cases) {
      type(newPassword, R.id.et_password, c[0]);
      assertEquals(c[1], toastOfTap(newPassword, R.id.btn_done));
    }
    assertFalse(newPassword.isFinishing());
  }

  // ---- helpers

  private Activity openLoginFromUserTab(MainActivity main) throws Exception {
    // Without the cached config, the login home would hide QQ and Weibo.
    waitUntil(() -> InfoQUtil.getGCache(Constants.APP_CONFIG) != null);
    tap(main.findViewById(R.id.fly_user));
    Activity home = next(main);
    assertTrue(home instanceof LoginHomeActivity);
    return home;
  }

  /**
   * Sets the text at once, without key events. Each call replaces whatever the field held.
   */
  private static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  /**
   * Resetting first makes the result null when the tap shows no toast, instead of a leftover text
   * from an earlier tap.
   */
  private String toastOfTap(Activity activity, int id) {
    ShadowToast.reset();
    tap(activity.findViewById(id));
    return ShadowToast.getTextOfLatestToast();
  }

  private static void assertCodeButtonReady(Activity activity, int id) {
    Button button = (Button) activity.findViewById(id);
    assertTrue(button.isEnabled());
    assertFalse(button.isSelected());
    // "验证" is the label the code button shows when no countdown is running.
    assertEquals("验证", button.getText().toString());
  }
}
