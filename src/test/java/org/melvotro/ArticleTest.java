/*
 * Exercises reading an article and acting on it, against the server: a Home row opens
 * DailyDetailsActivity, and likes and stars are toggled. Counts are checked on the detail bar, on
 * the Home row and on the server, which onServer reads back as the logged-in user. The share
 * dialog's targets and its copy entry are checked by the intents they start and by the clipboard.
 * The rules section covers taps while logged out, logging in during reading, refusal messages the
 * server sends, the row popup's star and the share dialog's preconditions.
 */
package org.melvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import io.ganguo.library.core.http.response.HttpResponse;

import org.junit.Test;
import org.melvotro.bean.Constants;
import org.melvotro.dto.DailyDataDTO;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.activity.DailyDetailsActivity;
import org.melvotro.ui.activity.MainActivity;
import org.melvotro.ui.activity.attestation.LoginHomeActivity;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Read an article, like and unlike it, star and unstar it, share it or copy its link. */
public class ArticleTest extends AppTestCase {

  // Home's first rows: article 25 (liked by wang and jie, starred by wang), then article 23.

  @Test
  public void readArticleOpensItsPageWithTitleAndCounts() throws Exception {
    MainActivity main = home();
    DailyDetailsActivity detail = open(main, 0);
    // The WebView loads the article's page URL, here article 25's.
    assertEquals("http://news-api.example/pages/25.html", shadowOf(webView(detail)).getLastLoadedUrl());
    assertEquals("从零搭建持续集成流水线", text(detail, R.id.tv_title));
    assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_bottom).getVisibility());
    // 2 likes, 1 star and 3 comments, as the server holds them for article 25.
    assertEquals("2", text(detail, R.id.tv_heart));
    assertEquals("1", text(detail, R.id.tv_collection));
    assertEquals("3", text(detail, R.id.tv_comment));
    // Each tag is followed by two spaces, the last one too.
    assertEquals("CI  工程实践  ", text(detail, R.id.item_tv_development_type));
  }

  @Test
  public void aTapOnThePageHidesTheBarsAndTheNextBringsThemBack() throws Exception {
    DailyDetailsActivity detail = open(home(), 0);
    View top = detail.findViewById(R.id.ll_top);
    View page = detail.findViewById(R.id.sv_webView);
    // The top bar's shown position is recorded before any touch.
    float shown = top.getY();
    touch(page);
    // The first touch moves the top bar up by its own height, off screen. The 0.5 px tolerance
    // absorbs float rounding.
    assertEquals(-top.getHeight(), top.getY(), 0.5f);
    touch(page);
    assertEquals(shown, top.getY(), 0.5f);
  }

  @Test
  public void likeAndUnlikeChangeTheCountsOnServerDetailAndHomeRow() throws Exception {
    // Lin has neither liked nor starred article 25, so the first tap likes it.
    login("lin@example.com", "lin12345");
    MainActivity main = home();
    DailyDetailsActivity detail = open(main, 0);
    tap(detail.findViewById(R.id.ll_heart));
    assertEquals("3", text(detail, R.id.tv_heart));
    assertTrue(detail.findViewById(R.id.ibtn_heart).isSelected());
    assertEquals("3", onServer("25").getLikes());
    // getLiked "1" means this user has liked it. It is read fresh from the server, not from the
    // screen.
    assertEquals("1", onServer("25").getLiked());
    // The Home row behind the open detail screen shows the new count too.
    assertEquals("3", rowText(main, 0, R.id.item_tv_favorite));
    tap(detail.findViewById(R.id.ll_heart));
    assertEquals("2", text(detail, R.id.tv_heart));
    assertEquals("2", onServer("25").getLikes());
    assertEquals("2", rowText(main, 0, R.id.item_tv_favorite));

    // The heart on a Home row: article 23 has one like.
    row(main, 1).findViewById(R.id.item_ll_favorite).performClick();
    // performClick with one settle lets the row's request come back.
    settle();
    // Article 23 goes from 1 like to 2 and its heart is selected.
    assertEquals("2", rowText(main, 1, R.id.item_tv_favorite));
    assertTrue(row(main, 1).findViewById(R.id.item_ibtn_favorite).isSelected());
    assertEquals("2", onServer("23").getLikes());
  }

  @Test
  public void starAndUnstarChangeTheCountsOnServerAndDetail() throws Exception {
    // Lin has not starred article 25 either, so the first tap stars it: 1 star becomes 2.
    login("lin@example.com", "lin12345");
    DailyDetailsActivity detail = open(home(), 0);
    tap(detail.findViewById(R.id.ll_collection));
    assertEquals("2", text(detail, R.id.tv_collection));
    assertTrue(detail.findViewById(R.id.ibtn_collection).isSelected());
    assertEquals("1", onServer("25").getStarred());
    assertEquals("2", onServer("25").getStars());
    tap(detail.findViewById(R.id.ll_collection));
    assertEquals("1", text(detail, R.id.tv_collection));
    assertFalse(detail.findViewById(R.id.ibtn_collection).isSelected());
    assertEquals("0", onServer("25").getStarred());
    assertEquals("1", onServer("25").getStars());
  }

  @Test
  public void shareAimsAtEachPlatformAndCopyPutsTheUrlOnTheClipboard() throws Exception {
    // Marks WeChat as installed so its share entries go ahead instead of asking to install it.
    PackageInfo wechat = new PackageInfo();
    wechat.packageName = "com.tencent.mm";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    DailyDetailsActivity detail = open(home(), 0);
    String url = "http://news-api.example/pages/25.html";

    // Weibo gets an ACTION_SEND aimed at its package, with the title and URL separated by one
    // space.
    Intent weibo = shareTo(detail, R.id.ll_share_sina);
    assertEquals(Intent.ACTION_SEND, weibo.getAction());
    assertEquals("com.sina.weibo", weibo.getPackage());
    assertEquals("从零搭建持续集成流水线 " + url, weibo.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("com.tencent.mm", shareTo(detail, R.id.ll_share_wechat).getComponent().getPackageName());
    Intent moments = shareTo(detail, R.id.ll_share_wechatmoment);
    // Moments is started by an explicit activity class inside the WeChat package.
    assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());

    // Copy starts no screen, so shareTo returns null.
    assertNull(shareTo(detail, R.id.ll_share_copy));
    // The entries fill the width that the dialog's window gives them, so the last one shows whole.
    View entries = ShadowDialog.getLatestDialog().findViewById(R.id.ll_share);
    assertEquals(((View) entries.getParent()).getWidth(), entries.getWidth());
    ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
    // The clipboard holds the bare page URL.
    assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
  }

  // ---- rules and error paths ----

  @Test
  public void likeAndStarWhileLoggedOutOpenTheLoginScreenAndChangeNothing() throws Exception {
    // Nobody is logged in: the row heart opens the login home and the row count stays at 2.
    MainActivity main = home();
    row(main, 0).findViewById(R.id.item_ll_favorite).performClick();
    settle();
    assertStartedLogin();
    assertEquals("2", rowText(main, 0, R.id.item_tv_favorite));
    DailyDetailsActivity detail = open(main, 0);
    tap(detail.findViewById(R.id.ll_heart));
    assertStartedLogin();
    // The star on the detail bar also opens the login home.
    tap(detail.findViewById(R.id.ll_collection));
    assertStartedLogin();
    assertEquals("2", text(detail, R.id.tv_heart));
    assertEquals("1", text(detail, R.id.tv_collection));
    // Nothing changed on the server either.
    assertEquals("2", onServer("25").getLikes());
    assertEquals("1", onServer("25").getStars());
  }

  @Test
  public void loginWhileReadingRefetchesTheArticleForThatUser() throws Exception {
    // Opened while logged out, so the heart starts unselected.
    DailyDetailsActivity detail = open(home(), 0);
    assertFalse(detail.findViewById(R.id.ibtn_heart).isSelected());
    login("wang@example.com", "wang12345");
    // Wang liked and starred article 25. Logging in while the screen is open must refetch it and
    // select both.
    waitUntil(() -> detail.findViewById(R.id.ibtn_heart).isSelected());
    assertTrue(detail.findViewById(R.id.ibtn_collection).isSelected());
  }

  @Test
  public void serverRefusalsAreToastedWithTheServerMessage() throws Exception {
    // Jie's second Home row is article 23.
    login("jie@example.com", "jie12345");
    DailyDetailsActivity detail = open(home(), 1);
    // Another device of the same user acts first, so each tap below asks for what is already done.
    serverSide(l -> ArticleModule.postLikedArticle("23", l));
    tap(detail.findViewById(R.id.ll_heart));
    // A refused like shows the server's message after a "点赞失败:" prefix, while a refused unlike
    // shows the message alone.
    assertEquals("点赞失败:已经赞过了", ShadowToast.getTextOfLatestToast());
    serverSide(l -> ArticleModule.deleteLikedArticle("23", l));
    tap(detail.findViewById(R.id.ll_heart));
    assertEquals("还没有赞过", ShadowToast.getTextOfLatestToast());

    serverSide(l -> ArticleModule.postCollectionArticle("23", l));
    tap(detail.findViewById(R.id.ll_collection));
    // Refused stars and unstars carry their own prefixes before the server's message.
    assertEquals("收藏失败:已经收藏过了", ShadowToast.getTextOfLatestToast());
    serverSide(l -> ArticleModule.deleteCollectionArticle("23", l));
    tap(detail.findViewById(R.id.ll_collection));
    assertEquals("删除收藏失败:还没有收藏", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void starFromARowPopupStarsOnceAndAStarredRowSendsNothing() {
    login("lin@example.com", "lin12345");
    MainActivity main = home();
    popupStar(main, 0);
    // The popup's success toast carries an icon, so its text is read from the custom view.
    assertEquals("收藏成功", imageToastText());
    assertEquals("1", onServer("25").getStarred());
    assertEquals("2", onServer("25").getStars());
    ShadowToast.reset();
    // Starred already: success again with no request (the server would refuse a second star).
    popupStar(main, 0);
    assertEquals("收藏成功", imageToastText());
    assertEquals("2", onServer("25").getStars());
  }

  @Test
  public void aRefusedPopupStarIsTakenBackSoTheNextTryAsksAgain() {
    login("lin@example.com", "lin12345");
    MainActivity main = home();
    // The share is deleted on another device, so the server refuses to star it.
    serverSide(l -> ArticleModule.deleteShareArticle("25", l));
    // The server refuses to star a deleted share, and the toast starts with "收藏失败".
    popupStar(main, 0);
    assertTrue(imageToastText().startsWith("收藏失败"));
    ShadowToast.reset();
    // If the refused star had stayed marked, this try would report success with no request. A
    // second refusal shows the state was taken back and the request sent again.
    popupStar(main, 0);
    assertTrue(imageToastText().startsWith("收藏失败"));
  }

  @Test
  public void shareChecksTheWeiboSwitchWechatAndTheNetwork() throws Exception {
    DailyDetailsActivity detail = open(home(), 0);
    // As if the server's config said weibo "no"; the dialog reads the cache when first shown.
    InfoQUtil.putGCache(Constants.APP_CONFIG, "{\"qq\":\"yes\",\"weibo\":\"no\"}");
    tap(detail.findViewById(R.id.ibtn_share));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals(View.GONE, dialog.findViewById(R.id.ll_share_sina).getVisibility());

    // This test installs no WeChat, so the entry shows the install toast, starts nothing and
    // leaves the dialog open.
    assertNull(shareTo(detail, R.id.ll_share_wechat));
    assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
    assertTrue(dialog.isShowing());
    ShadowToast.reset();
    assertNull(shareTo(detail, R.id.ll_share_wechatmoment));
    assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());

    ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, copy is refused with a toast and the clipboard stays empty.
    shadowOf(cm).setActiveNetworkInfo(null);
    assertNull(shareTo(detail, R.id.ll_share_copy));
    assertEquals("网络好像有问题哦～", ShadowToast.getTextOfLatestToast());
    assertNull(((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
  }

  // ---- helpers ----

  private MainActivity home() {
    MainActivity main = launch(MainActivity.class);
    // More than one child means the list holds laid-out rows and not only a header.
    waitUntil(() -> homeList(main).getChildCount() > 1);
    return main;
  }

  /** Taps the title of a Home row and lets the detail screen's page finish loading. */
  private DailyDetailsActivity open(MainActivity main, int position) throws Exception {
    row(main, position).findViewById(R.id.item_tv_title).performClick();
    settle();
    DailyDetailsActivity detail = (DailyDetailsActivity) next(main);
    WebView web = webView(detail);
    // The test calls the client's onPageFinished itself, with the loaded URL, to run what the
    // screen does once the page has loaded.
    shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    settle();
    return detail;
  }

  /** Opens the share dialog, taps a row and answers the screen it started (null when none). */
  private Intent shareTo(DailyDetailsActivity detail, int rowId) {
    // Each call opens the dialog anew through a real touch on the label over the share button.
    // getLatestDialog then picks that dialog.
    touch(label(detail.findViewById(R.id.ibtn_share)));
    View row = ShadowDialog.getLatestDialog().findViewById(rowId);
    // A hidden entry is not touched, and the method returns null.
    if (row.getVisibility() != View.VISIBLE) {
      return null;
    }
    touch(row);
    // The application's shadow returns the next started intent, or null when the touch started
    // none.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** Long-presses a Home row's title and taps 收藏 in the popup that opens. */
  private void popupStar(MainActivity main, int position) {
    // The long press opens a popup window, which is searched among the window manager's views.
    row(main, position).findViewById(R.id.item_tv_title).performLongClick();
    settle();
    View popup = null;
    for (View view : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
      // The last shown view that holds the star entry wins, skipping popups from earlier presses
      // that are no longer shown.
      if (view.findViewById(R.id.item_pop_collection) != null && view.isShown()) {
        popup = view;
      }
    }
    popup.findViewById(R.id.item_pop_collection).performClick();
    settle();
  }

  /** The text of the latest toast, also when it is InfoQUtil's toast with an icon. */
  private static String imageToastText() {
    // InfoQUtil's icon toast is a ViewGroup with its text in child 1. A plain toast's text is read
    // directly.
    View view = ShadowToast.getLatestToast().getView();
    return view instanceof ViewGroup
        ? ((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString()
        : ShadowToast.getTextOfLatestToast();
  }

  private static void assertStartedLogin() {
    // Consumes the next started intent, so each call checks a start made since the previous one.
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(LoginHomeActivity.class.getName(), intent.getComponent().getClassName());
  }

  /** The article as the server now sees it for the logged-in user. */
  private TechnicalArticleInfo onServer(String id) {
    // The callback fills the one-element array, and waitUntil polls it until it is set.
    TechnicalArticleInfo[] article = new TechnicalArticleInfo[1];
    ArticleModule.getDailyDetailsData(id, new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        // The detail request is made as the current login, so getLiked and getStarred are that
        // user's flags.
        article[0] = response.convert(DailyDataDTO.class).getData().getArticle();
      }
    });
    waitUntil(() -> article[0] != null);
    return article[0];
  }

  private static ListView homeList(MainActivity main) {
    return (ListView) main.findViewById(R.id.lv_home);
  }

  private static View row(MainActivity main, int position) {
    ListView list = homeList(main);
    // The child index is the position minus the first visible one plus the header count. For
    // example, position 1 with the list at the top and one header is child 2.
    return list.getChildAt(position - list.getFirstVisiblePosition() + list.getHeaderViewsCount());
  }

  private static String rowText(MainActivity main, int position, int id) {
    return ((TextView) row(main, position).findViewById(id)).getText().toString();
  }

  private static WebView webView(Activity detail) {
    return (WebView) detail.findViewById(R.id.wb_view);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
