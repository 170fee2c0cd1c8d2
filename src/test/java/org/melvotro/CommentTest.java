/*
 * Drives the article comment flows end to end under Robolectric: each test logs in (or stays
 * logged out), opens either the comment list or the separate comment composer, types through the
 * real views and then checks the visible rows and the JSON that an independent HTTP read of the
 * comment endpoint returns. The list helpers turn a ListView position into its adapter item or its
 * on-screen row, so row lookups stay correct after scrolling. Counts such as three comments on
 * article 25 and one on article 24 are the data each test expects to start from.
 */
package org.melvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.ganguo.library.core.http.response.HttpResponse;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.melvotro.bean.Constants;
import org.melvotro.entity.CommentInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.activity.CommentActivity;
import org.melvotro.ui.activity.CommentListActivity;
import org.melvotro.ui.activity.MainActivity;
import org.melvotro.ui.activity.attestation.LoginHomeActivity;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Read the comments of an article, comment on it and reply to a comment. */
public class CommentTest extends AppTestCase {

  @Test
  public void readsCommentsThenCommentsAndRepliesFromAHomeRow() throws Exception {
    login("jie@example.com", "jie12345");
    MainActivity main = launch(MainActivity.class);
    ListView home = (ListView) main.findViewById(R.id.lv_home);
    waitUntil(() -> home.getChildCount() > 0);
    // Tapping the comment area of the first home row opens the comment list for that article,
    // which next(main) returns.
    home.getChildAt(0).findViewById(R.id.item_ll_comment).performClick();
    CommentListActivity screen = (CommentListActivity) next(main);
    ListView list = (ListView) screen.findViewById(R.id.lv_comment);
    // The article starts with three comments, newest first, so position 0 is the latest one.
    waitUntil(() -> list.getCount() == 3);
    assertEquals("文末有链接", comment(list, 0).getContent());
    // The item keeps only the bare content, while the row's text view shows a reply as a reply
    // prefix, the replied-to name, a colon and then the content.
    assertEquals("回复开发者阿杰：文末有链接", row(list, 0).getText().toString());

    send(screen, "讲得很透彻");
    // A new comment is put at the top, so the count goes from 3 to 4 and position 0 is the one
    // just sent, by the logged-in user.
    waitUntil(() -> list.getCount() == 4);
    assertEquals("讲得很透彻", comment(list, 0).getContent());
    assertEquals("开发者阿杰", comment(list, 0).getUsername());

    settle();
    // After the insert, position 3 is the row that was last before it; tapping its action area
    // switches the input into reply mode for that row's author.
    rowView(list, 3).findViewById(R.id.ll_action).performClick();
    EditText input = (EditText) screen.findViewById(R.id.et_comment);
    assertEquals("回复读者小王", input.getHint().toString());
    send(screen, "同意");
    waitUntil(() -> list.getCount() == 5);
    assertEquals("回复读者小王：同意", row(list, 0).getText().toString());
    // After a successful reply the hint goes back to the default and the field is cleared, so the
    // next send is a plain comment again.
    assertEquals("我来说两句", input.getHint().toString());
    assertEquals("", input.getText().toString());
    // The fragment requires createdAt right after the content, so the server stored the bare text
    // without the reply prefix the row displays.
    assertTrue(api("comment/all/25/0").contains("\"content\":\"同意\",\"createdAt\""));
  }

  @Test
  public void commentScreenPostsACommentAndAReplyFromItsExtras() {
    login("wang@example.com", "wang12345");
    // Type 0 with no comment id or name is a plain comment; composerIntent always targets article
    // 25.
    CommentActivity composer = launch(CommentActivity.class, composerIntent(0, null, null));
    ((EditText) composer.findViewById(R.id.et_comment_content)).setText("收藏了");
    composer.findViewById(R.id.ib_sure).performClick();
    waitUntil(composer::isFinishing);
    // On success the composer finishes with RESULT_OK, which lets whoever started it for a result
    // know to reload.
    assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());

    // Type 1 with comment id "2" and a name makes a reply, and the title shows that name.
    CommentActivity reply = launch(CommentActivity.class, composerIntent(1, "2", "开发者阿杰"));
    assertEquals("回复开发者阿杰", ((TextView) reply.findViewById(R.id.tv_title)).getText().toString());
    ((EditText) reply.findViewById(R.id.et_comment_content)).setText("在文末");
    reply.findViewById(R.id.ib_sure).performClick();
    waitUntil(reply::isFinishing);
    String comments = api("comment/all/25/0");
    assertTrue(comments.contains("\"content\":\"收藏了\",\"createdAt\""));
    assertTrue(comments.contains("\"content\":\"在文末\",\"createdAt\""));
    // The intent carries only comment id 2 and a name, yet the stored reply names user 3 as its
    // target.
    assertTrue(comments.matches(".*\"在文末\",\"createdAt\":\"[^\"]*\",\"replyUserid\":\"3\".*"));
  }

  @Test
  public void sendingAndReplyingNeedTextAndALogin() {
    // No login is done here, so every send and reply below must be turned away.
    CommentListActivity screen = launch(CommentListActivity.class, listIntent("25"));
    ListView list = (ListView) screen.findViewById(R.id.lv_comment);
    waitUntil(() -> list.getCount() == 3);
    TextView sendButton = (TextView) screen.findViewById(R.id.btn_send);
    EditText input = (EditText) screen.findViewById(R.id.et_comment);
    assertFalse(sendButton.isEnabled());
    input.setText("   ");
    // Text of spaces only keeps the send button disabled; it turns on only once the text has a
    // non-blank character.
    assertFalse(sendButton.isEnabled());
    input.setText("你好");
    assertTrue(sendButton.isEnabled());

    sendButton.performClick();
    settle();
    // Without a login a send opens the login screen instead of posting; assertOpened consumes that
    // intent, so the second check below needs a new start.
    assertOpened(screen, LoginHomeActivity.class);
    // Replying needs a login too: the row's action opens login and leaves the hint at its default.
    rowView(list, 2).findViewById(R.id.ll_action).performClick();
    assertOpened(screen, LoginHomeActivity.class);
    assertEquals("我来说两句", input.getHint().toString());
    // No loading dialog was ever created and the server still holds three ids, so nothing was
    // posted.
    assertNull(ShadowDialog.getLatestDialog());
    assertEquals(3, count(api("comment/all/25/0"), "\"id\""));
  }

  @Test
  public void commentPagesFollowTheLastIdAndStopAtTheEnd() {
    login("wang@example.com", "wang12345");
    // Posts twelve comments straight through ArticleModule, waiting for each success before the
    // next so their server order matches their numbers.
    AtomicInteger posted = new AtomicInteger();
    for (int i = 1; i <= 12; i++) {
      ArticleModule.comment("23", "第" + i + "条", new InfoQHttpsListener() {
        @Override
        public void onSuccess(HttpResponse response) {
          posted.incrementAndGet();
        }
      });
      // The lambda needs an effectively final copy of the loop counter.
      int done = i;
      waitUntil(() -> posted.get() == done);
    }
    CommentListActivity screen = launch(CommentListActivity.class, listIntent("23"));
    ListView list = (ListView) screen.findViewById(R.id.lv_comment);
    View container = screen.findViewById(R.id.swipe_container);
    // The first page holds ten comments, the newest first.
    waitUntil(() -> list.getCount() == 10);
    assertEquals("第12条", comment(list, 0).getContent());
    // Upward drags ask for the next page; the cap of 20 tries makes a missing load fail at the
    // assert below instead of looping forever.
    for (int i = 0; i < 20 && list.getCount() == 10; i++) {
      FeedTest.drag(container, 300, 20);
      settle();
    }
    // The second page adds the remaining 2, for 12, and the oldest is last.
    assertEquals(12, list.getCount());
    assertEquals("第1条", comment(list, 11).getContent());
    // More drags at the end must neither load again nor duplicate rows; the id set below checks
    // that all 12 are distinct.
    for (int i = 0; i < 3; i++) {
      FeedTest.drag(container, 300, 20);
      settle();
    }
    assertEquals(12, list.getCount());
    Set<String> ids = new HashSet<>();
    for (int i = 0; i < list.getCount(); i++) {
      ids.add(comment(list, i).getId());
    }
    assertEquals(12, ids.size());

    list.setSelection(0);
    settle();
    // Back at the top, a downward drag refreshes, which replaces the list with just the first page
    // of ten.
    FeedTest.drag(container, 20, 300);
    waitUntil(() -> list.getCount() == 10);
    assertEquals("第12条", comment(list, 0).getContent());
  }

  @Test
  public void refusedCommentAndReplyToastAndKeepTheText() {
    login("jie@example.com", "jie12345");
    CommentListActivity screen = launch(CommentListActivity.class, listIntent("24"));
    ListView list = (ListView) screen.findViewById(R.id.lv_comment);
    // Article 24 starts with one comment; deleting the article through the API makes the sends
    // below fail on the server.
    waitUntil(() -> list.getCount() == 1);
    AtomicInteger deleted = new AtomicInteger();
    ArticleModule.deleteShareArticle("24", new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        deleted.incrementAndGet();
      }
    });
    waitUntil(() -> deleted.get() == 1);
    EditText input = (EditText) screen.findViewById(R.id.et_comment);

    send(screen, "还在吗");
    waitUntil(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
    // On failure the toast shows, the typed text stays so it can be resent, the list is unchanged
    // and the loading dialog is dismissed.
    assertEquals("还在吗", input.getText().toString());
    assertEquals(1, list.getCount());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    settle();
    // The reply on the only row fails the same way, with its own toast, and the input stays in
    // reply mode.
    rowView(list, 0).findViewById(R.id.ll_action).performClick();
    settle();
    send(screen, "回一句");
    waitUntil(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("回复读者小王", input.getHint().toString());
    assertEquals(1, list.getCount());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void commentScreenNeedsContentAndStaysOpenWhenRefused() {
    login("wang@example.com", "wang12345");
    CommentActivity composer = launch(CommentActivity.class, composerIntent(0, null, null));
    // An empty composer shows a toast and never creates a loading dialog, so no request is sent.
    composer.findViewById(R.id.ib_sure).performClick();
    settle();
    assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());

    // Article id 999 overrides the default 25 and is refused by the server: the loading dialog
    // appears and hides, and the composer stays open with RESULT_CANCELED.
    Intent gone = composerIntent(0, null, null).putExtra(Constants.COMMENT_ARTICLE_ID_PARAMS, "999");
    CommentActivity refused = launch(CommentActivity.class, gone);
    ((EditText) refused.findViewById(R.id.et_comment_content)).setText("有人吗");
    refused.findViewById(R.id.ib_sure).performClick();
    Dialog loading = ShadowDialog.getLatestDialog();
    assertNotNull(loading);
    waitUntil(() -> !loading.isShowing());
    settle();
    assertFalse(refused.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
  }

  private static Intent listIntent(String articleId) {
    return new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
        .putExtra(Constants.ARTICLE_ID, articleId);
  }

  /**
   * The type, comment id and reply name come from the caller; tests use type 0 for a comment and 1
   * for a reply.
   */
  private static Intent composerIntent(int type, String commentId, String replyUsername) {
    return new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
        .putExtra(Constants.COMMENT_COMMENT_TYPE_PARAMS, type)
        .putExtra(Constants.COMMENT_ARTICLE_ID_PARAMS, "25")
        .putExtra(Constants.COMMENT_COMMENT_ID_PARAMS, commentId)
        .putExtra(Constants.COMMENT_REPLY_USER_NAME_PARAMS, replyUsername);
  }

  /** Types the text and taps send, as a person would after the last tap settled. */
  private void send(CommentListActivity screen, String text) {
    ((EditText) screen.findViewById(R.id.et_comment)).setText(text);
    settle();
    screen.findViewById(R.id.btn_send).performClick();
  }

  private void assertOpened(Activity from, Class<?> cls) {
    settle();
    // Robolectric removes the intent it returns, so each call checks one separate start.
    Intent started = shadowOf(from).getNextStartedActivity();
    assertNotNull("nothing was opened", started);
    assertEquals(cls.getName(), started.getComponent().getClassName());
  }

  private static CommentInfo comment(ListView list, int position) {
    return (CommentInfo) list.getItemAtPosition(position);
  }

  private static View rowView(ListView list, int position) {
    // getChildAt indexes only the rows on screen, so the first visible position is subtracted; a
    // row scrolled off screen yields null.
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  private static TextView row(ListView list, int position) {
    return (TextView) rowView(list, position).findViewById(R.id.tv_content);
  }

  private static int count(String text, String part) {
    // split treats part as a regex and the limit -1 keeps trailing empty pieces, so a match at the
    // very end still counts; for example two matches give three pieces and a count of 2.
    return text.split(part, -1).length - 1;
  }

  /** Reads an API answer from the stand-in server, as a second client would. */
  private static String api(String path) {
    // Reads the whole body as UTF-8 and wraps any failure in an unchecked exception so tests need
    // not declare it.
    try (InputStream in = new URL("http://news-api.example/api/v1/" + path).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
