/*
 * Covers searching by keyword and publishing a link: the tests drive SearchActivity, then
 * PushUrlActivity followed by PublishActivity, from MainActivity's buttons or by launching them
 * directly. A link is first entered or taken from the clipboard, confirming it opens the publish
 * form with the title fetched from the page, and sending that form finishes both screens. Each
 * refused input is checked by its toast and by whether a new loading dialog was created, since a
 * new dialog shows that a request went out.
 */
package org.melvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.ganguo.library.core.http.HttpFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.melvotro.entity.TagsInfo;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.ui.activity.DailyDetailsActivity;
import org.melvotro.ui.activity.MainActivity;
import org.melvotro.ui.activity.PublishActivity;
import org.melvotro.ui.activity.PushUrlActivity;
import org.melvotro.ui.activity.SearchActivity;
import org.melvotro.ui.activity.attestation.LoginHomeActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search by keyword, and publish a link. */
public class SearchPublishTest extends AppTestCase {

  /**
   * The server returns a title for this page, so it serves both as a copied link and as a typed
   * one.
   */
  private static final String PAGE_3 = "http://news-api.example/pages/3.html";

  @Test
  public void searchesFromHomeAndOpensAResult() throws Exception {
    MainActivity main = launch(MainActivity.class);
    main.findViewById(R.id.ibtn_search).performClick();
    SearchActivity search = (SearchActivity) next(main);
    ListView results = (ListView) search.findViewById(R.id.lv_search);
    search(search, "java");
    // The keyword matches three articles, listed in the order the two title checks below expect.
    waitUntil(() -> results.getCount() == 3);
    assertEquals("JVM 垃圾回收器怎么选", article(results, 0).getTitle());
    assertEquals("深入理解 Java 内存模型", article(results, 2).getTitle());
    settle();

    results.performItemClick(results.getChildAt(0), 0, 0);
    DailyDetailsActivity details = (DailyDetailsActivity) next(search);
    assertEquals("JVM 垃圾回收器怎么选", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
    WebView page = (WebView) details.findViewById(R.id.wb_view);
    // Opening a result shows its title and loads the article's own page into the WebView.
    assertEquals("http://news-api.example/pages/23.html", shadowOf(page).getLastLoadedUrl());

    // 取消 closes the search where it is drawn.
    touch(label(search.findViewById(R.id.ib_close)));
    assertTrue(search.isFinishing());
  }

  @Test
  public void vipPublishesTheCopiedLinkFirstInNewest() throws Exception {
    // This user's link goes live at once, unlike the normal user's in the next test.
    login("lin@example.com", "lin12345");
    // A copied text that is a link fills the URL field when the link screen opens.
    copy(PAGE_3);
    MainActivity main = launch(MainActivity.class);
    main.findViewById(R.id.ibtn_add).performClick();
    PushUrlActivity pushUrl = (PushUrlActivity) next(main);
    assertEquals(PAGE_3, text(pushUrl, R.id.et_publish_url));
    // Confirming the link fetches the page and opens the publish form with the page's title filled
    // in.
    pushUrl.findViewById(R.id.ib_sure).performClick();
    settle();
    PublishActivity publish = (PublishActivity) next(pushUrl);
    assertEquals("微服务拆分的五个误区", text(publish, R.id.et_article_title));
    ((EditText) publish.findViewById(R.id.et_remark)).setText("拆之前先想清楚边界");
    ((EditText) publish.findViewById(R.id.et_tags)).setText("架构，实践, 拆分");
    publish.findViewById(R.id.ib_sure).performClick();
    waitUntil(publish::isFinishing);

    // On success the toast shows, both screens finish and the main screen switches to Newest,
    // where the new article comes first.
    assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
    assertTrue(pushUrl.isFinishing());
    assertTrue(main.findViewById(R.id.ibtn_newest).isSelected());
    ListView newest = (ListView) main.findViewById(R.id.lv_newest);
    waitUntil(() -> newest.getCount() > 0);
    TechnicalArticleInfo top = article(newest, 0);
    assertEquals("微服务拆分的五个误区", top.getTitle());
    assertEquals(PAGE_3, top.getUrl());
    assertEquals(List.of("架构", "实践", "拆分"), tagNames(top));
  }

  @Test
  public void normalUsersLinkWaitsForReviewInTheirShares() throws Exception {
    login("wang@example.com", "wang12345");
    MainActivity main = launch(MainActivity.class);
    main.findViewById(R.id.fly_user).performClick();
    ListView shares = (ListView) main.findViewById(R.id.lv_user);
    // This user starts with three shares.
    waitUntil(() -> shares.getCount() == 3);
    main.findViewById(R.id.fly_home).performClick();
    settle();
    main.findViewById(R.id.ibtn_add).performClick();
    PushUrlActivity pushUrl = (PushUrlActivity) next(main);
    ((EditText) pushUrl.findViewById(R.id.et_publish_url)).setText(" http://news-api.example/pages/6.html ");
    pushUrl.findViewById(R.id.ib_sure).performClick();
    settle();
    PublishActivity publish = (PublishActivity) next(pushUrl);
    ((EditText) publish.findViewById(R.id.et_remark)).setText("讲得很清楚");
    publish.findViewById(R.id.ib_sure).performClick();
    waitUntil(publish::isFinishing);

    // A normal user gets the review message, and the main screen stays on Home.
    assertEquals("您好，您的日报正在等待审核。您可在个人分享页查看该内容，内容通过审核后，将在“最新”页面显示",
        ShadowToast.getTextOfLatestToast());
    assertTrue(pushUrl.isFinishing());
    assertTrue(main.findViewById(R.id.ibtn_home).isSelected());
    // The share list grows to four with the new link at position 1.
    waitUntil(() -> shares.getCount() == 4);
    TechnicalArticleInfo mine = article(shares, 1);
    assertEquals("HTTP/2 到底快在哪里", mine.getTitle());
    assertEquals("http://news-api.example/pages/6.html", mine.getUrl());
    main.findViewById(R.id.fly_newest).performClick();
    ListView newest = (ListView) main.findViewById(R.id.lv_newest);
    waitUntil(() -> newest.getCount() == 10);
    // Newest still starts with article 25, so the link under review is not shown there.
    assertEquals("25", article(newest, 0).getId());
  }

  @Test
  public void emptyOrBlankSearchesAndSearchesWithoutResults() {
    SearchActivity search = launch(SearchActivity.class);
    ListView results = (ListView) search.findViewById(R.id.lv_search);
    TextView none = (TextView) search.findViewById(R.id.tv_search_null);
    search(search, "没有的词");
    waitUntil(() -> none.getVisibility() == View.VISIBLE);
    // A search with no hits shows the empty view with the keyword in its message and an empty
    // list.
    assertEquals("没有“没有的词”搜索结果", none.getText().toString());
    assertEquals(0, results.getCount());

    search(search, "Kotlin");
    waitUntil(() -> results.getCount() == 1);
    // A search with a hit hides the empty view again.
    assertEquals(View.GONE, none.getVisibility());

    Dialog lastLoading = ShadowDialog.getLatestDialog();
    assertFalse(lastLoading.isShowing());
    search(search, "   ");
    settle();
    assertEquals(0, results.getCount());
    assertEquals(View.GONE, none.getVisibility());
    // A blank keyword clears the results and hides the empty view, and since the latest dialog is
    // still the old one, no search request was made.
    assertSame("a blank keyword sent a search", lastLoading, ShadowDialog.getLatestDialog());
  }

  @Test
  public void addingALinkNeedsALoginAndAUrl() throws Exception {
    MainActivity main = launch(MainActivity.class);
    main.findViewById(R.id.ibtn_add).performClick();
    settle();
    // Adding without a login opens the login screen.
    assertEquals(LoginHomeActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    // Copied text that is not a link is not copied into the field.
    copy("值得一读的文章");
    PushUrlActivity pushUrl = launch(PushUrlActivity.class);
    EditText url = (EditText) pushUrl.findViewById(R.id.et_publish_url);
    assertEquals("", url.getText().toString());
    pushUrl.findViewById(R.id.ib_sure).performClick();
    settle();
    assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
    url.setText("news-api.example/pages/3.html");
    settle();
    pushUrl.findViewById(R.id.ib_sure).performClick();
    settle();
    // Empty input and a link without a scheme are refused locally: each has its own toast, and no
    // dialog or next screen appears.
    assertEquals("请填写正确的url格式！", ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());
    assertNull(shadowOf(pushUrl).getNextStartedActivity());
  }

  @Test
  public void publishChecksTitleRemarkAndTagLength() throws Exception {
    login("jie@example.com", "jie12345");
    PushUrlActivity pushUrl = launch(PushUrlActivity.class);
    ((EditText) pushUrl.findViewById(R.id.et_publish_url)).setText("http://nowhere.example/a.html");
    pushUrl.findViewById(R.id.ib_sure).performClick();
    settle();
    PublishActivity publish = (PublishActivity) next(pushUrl);
    // For an unknown page the title stays empty; the dialog from that title lookup is kept to
    // prove later that no request was sent.
    assertEquals("", text(publish, R.id.et_article_title));
    Dialog titleLoading = ShadowDialog.getLatestDialog();

    // The form checks the title first, then the remark, then the tags, one toast at a time.
    tapSure(publish);
    assertEquals("标题为空", ShadowToast.getTextOfLatestToast());
    ((EditText) publish.findViewById(R.id.et_article_title)).setText("一篇好文");
    tapSure(publish);
    assertEquals("请填写推荐语录", ShadowToast.getTextOfLatestToast());
    ((EditText) publish.findViewById(R.id.et_remark)).setText("推荐");
    ((EditText) publish.findViewById(R.id.et_tags)).setText("短,一二三四五六七八九十一二三四五六七八九十一");
    tapSure(publish);
    assertEquals("标签长度不能超过20位", ShadowToast.getTextOfLatestToast());
    assertSame("a refused form was sent", titleLoading, ShadowDialog.getLatestDialog());

    ((EditText) publish.findViewById(R.id.et_tags)).setText("短,一二三四五六七八九十一二三四五六七八九十");
    tapSure(publish);
    waitUntil(publish::isFinishing);
  }

  @Test
  public void refusedPublishKeepsTheScreensOpenOrLogsOut() throws Exception {
    login("jie@example.com", "jie12345");
    PushUrlActivity pushUrl = launch(PushUrlActivity.class);
    ((EditText) pushUrl.findViewById(R.id.et_publish_url)).setText(PAGE_3);
    pushUrl.findViewById(R.id.ib_sure).performClick();
    settle();
    PublishActivity publish = (PublishActivity) next(pushUrl);
    ((EditText) publish.findViewById(R.id.et_article_title)).setText("   ");
    ((EditText) publish.findViewById(R.id.et_remark)).setText("推荐");
    tapSure(publish);
    Dialog sending = ShadowDialog.getLatestDialog();
    waitUntil(() -> !sending.isShowing());
    settle();
    assertFalse(publish.isFinishing());
    assertFalse(pushUrl.isFinishing());
    assertTrue(AppContext.getInstance().isLogined());

    ((EditText) publish.findViewById(R.id.et_article_title)).setText("一篇好文");
    // With an expired token the server refusal logs the user out, shows a toast and opens the
    // login screen from the application context.
    HttpFactory.getHttpService().addHeader("token", "expired");
    tapSure(publish);
    waitUntil(() -> !AppContext.getInstance().isLogined());
    settle();
    assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull(opened);
    assertEquals(LoginHomeActivity.class.getName(), opened.getComponent().getClassName());
  }

  private void search(SearchActivity search, String keyword) {
    EditText field = (EditText) search.findViewById(R.id.et_search_content);
    field.requestFocus();
    // Robolectric keeps its own record of the focused view, which a tap on the field would set.
    shadowOf(search).setCurrentFocus(field);
    field.setText(keyword);
    // The send action runs the field's editor listener, as the keyboard's send key would.
    field.onEditorAction(EditorInfo.IME_ACTION_SEND);
  }

  /** Taps the publish button, waiting first so a quick second tap is not dropped. */
  private void tapSure(Activity publish) {
    settle();
    settle();
    publish.findViewById(R.id.ib_sure).performClick();
    settle();
  }

  private static void copy(String text) {
    ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CLIPBOARD_SERVICE);
    // The link screen reads this primary clip when it opens.
    clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static TechnicalArticleInfo article(ListView list, int position) {
    return (TechnicalArticleInfo) list.getItemAtPosition(position);
  }

  private static List<String> tagNames(TechnicalArticleInfo article) {
    List<String> names = new ArrayList<>();
    for (TagsInfo tag : article.getTags()) {
      names.add(tag.getTagname());
    }
    return names;
  }
}
