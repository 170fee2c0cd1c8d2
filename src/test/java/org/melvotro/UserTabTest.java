/*
 * Exercises the main screen's user tab under Robolectric: the share, star and message tabs sharing
 * one ListView, swipe-to-delete, the message screens and another user's page. Each test logs in
 * and opens the tab through userTab, then drives the list with touch events from swipeLeft and
 * FeedTest.drag. It checks the views and also the server, reached through serverSide calls to the
 * app's own modules. Row helpers take adapter positions, where position 0 is the header holding
 * the profile and tab buttons, and row() turns them into on-screen children. Touch mode is
 * switched on before each test and off after it.
 */
package org.melvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import io.ganguo.library.core.event.EventHub;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.util.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melvotro.bean.Constants;
import org.melvotro.dto.PublishDTO;
import org.melvotro.dto.TechnicalArticleDTO;
import org.melvotro.entity.LikeNotificationInfo;
import org.melvotro.entity.MessageCommentInfo;
import org.melvotro.entity.SystemMessageInfo;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.module.UserModule;
import org.melvotro.ui.activity.MainActivity;
import org.melvotro.ui.activity.UserInfoActivity;
import org.melvotro.ui.activity.message.LikesActivity;
import org.melvotro.ui.activity.message.MessageCommentActivity;
import org.melvotro.ui.activity.message.SystemMessageActivity;
import org.melvotro.ui.event.DeleteArticleEvent;
import org.melvotro.ui.event.PostArticleDataEvent;
import org.robolectric.shadows.ShadowToast;

/** The user tab, deleting a share, the notifications and a user's page. */
public class UserTabTest extends AppTestCase {

  /**
   * A phone is used by touch, so its windows are in touch mode; otherwise a list keeps a selected
   * row in view and undoes a finger's scroll.
   */
  @Before
  public void touchScreen() {
    InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
  }

  @After
  public void leaveTouchMode() {
    // Restored after each test so the setting does not carry over into tests that expect the
    // default.
    InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
  }

  // Seed: lin (vip) shares 13 articles (25 newest) and stars 24 (jie's); her unread counts are
  // system 2, like 3, comment 2. wang shares 26 (pending) and 16. jie shares 11 and stars none.

  @Test
  public void userTabShowsMySharesAndStarsAndAPullRefreshesTheProfile() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    ListView list = userList(main);
    assertEquals("编辑小林", text(list, R.id.item_tv_user_name));
    // item_fl_big_v is visible in the header for this account and checked as gone on another
    // user's page below.
    assertEquals(View.VISIBLE, list.findViewById(R.id.item_fl_big_v).getVisibility());
    // 11 rows: the header at position 0 plus a first page of 10 of the 13 shares, newest first, so
    // share 25 sits at position 1.
    assertEquals(11, list.getCount());
    assertEquals("25", article(list, 1).getId());

    // Switching to stars refills the same list: 2 rows are the header and the one star, 24.
    tap(list.findViewById(R.id.item_tv_collection));
    assertTrue(list.findViewById(R.id.item_tv_collection).isSelected());
    assertEquals(2, list.getCount());
    assertEquals("24", article(list, 1).getId());

    // The name changes on another device; a pull brings it into the header and the stored user.
    serverSide(l -> UserModule.modifyUserName("林编辑", l));
    // Dragging the refresh container down from y=20 to y=300 is the pull that reloads the profile;
    // the new name must reach both the header and the stored login user.
    FeedTest.drag(main.findViewById(R.id.srv_user), 20, 300);
    waitUntil(() -> "林编辑".equals(text(list, R.id.item_tv_user_name)));
    assertEquals("林编辑", AppContext.getInstance().getLoginUser().getUsername());
  }

  @Test
  public void swipingAShareAndTappingDeleteRemovesItFromListServerAndCaches() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    // Share 25 is on Home and, once that tab has loaded, on Newest.
    tap(main.findViewById(R.id.fly_newest));
    // The Newest cache only holds share 25 once that tab has loaded, so the test waits for it
    // before returning to the user tab.
    waitUntil(() -> cached(Constants.NEWEST_CACHE_DATA, "25"));
    tap(main.findViewById(R.id.fly_user));
    ListView list = userList(main);
    // The share cache key is per user: the constant with the user's id appended.
    String shares = Constants.USER_SHARE_CACHE_DATA + AppContext.getInstance().getLoginUser().getId();
    assertTrue(cached(Constants.HOME_CACHE_DATA, "25") && cached(shares, "25"));
    View row = row(list, 1);
    swipeLeft(list, row);
    // After the swipe the row's second child is translated left, uncovering the delete button.
    assertTrue(((ViewGroup) row).getChildAt(1).getTranslationX() < 0);

    tap(row.findViewById(R.id.item_ibtn_delete));
    // The row goes once the server answers: 11 rows become 10 and share 23 moves up to position 1.
    waitUntil(() -> list.getCount() == 10);
    assertEquals("23", article(list, 1).getId());
    assertFalse(myShareIds().contains("25"));
    // The next start shows the caches before the network answers: the share is in none of them.
    settle();
    assertFalse(cached(shares, "25"));
    assertFalse(cached(Constants.HOME_CACHE_DATA, "25"));
    assertFalse(cached(Constants.NEWEST_CACHE_DATA, "25"));
    assertTrue(cached(shares, "23"));
  }

  @Test
  public void twoSharesDeletedBeforeTheServerAnswersAreTheTwoThatLeave() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    ListView list = userList(main);
    String first = article(list, 1).getId();
    String second = article(list, 2).getId();
    String third = article(list, 3).getId();
    swipeLeft(list, row(list, 1));
    swipeLeft(list, row(list, 2));
    // Both deletes go out before either answer comes back.
    row(list, 1).findViewById(R.id.item_ibtn_delete).performClick();
    row(list, 2).findViewById(R.id.item_ibtn_delete).performClick();
    // Eleven rows minus two leaves 9, with the former third share at position 1; removing the
    // wrong rows when the answers arrive would leave another id there.
    waitUntil(() -> list.getCount() == 9);
    assertEquals(third, article(list, 1).getId());
    List<String> ids = myShareIds();
    assertFalse(ids.contains(first) || ids.contains(second));
  }

  @Test
  public void aStarDeletedWhileItsRowScrollsAwayRemovesThatStar() throws Exception {
    login("lin@example.com", "lin12345");
    // Eight more stars on the server before the app starts, nine with the seeded one: header plus
    // nine is the 10 rows awaited below.
    for (String id : new String[] {"1", "2", "3", "4", "5", "6", "7", "8"}) {
      serverSide(l -> ArticleModule.postCollectionArticle(id, l));
    }
    MainActivity main = userTab("lin@example.com", "lin12345");
    ListView list = userList(main);
    tap(list.findViewById(R.id.item_tv_collection));
    waitUntil(() -> list.getCount() == 10);
    String starred = article(list, 1).getId();
    swipeLeft(list, row(list, 1));
    View delete = row(list, 1).findViewById(R.id.item_ibtn_delete);
    delete.performClick();
    // Before the answer, the list scrolls on and the row is reused further down.
    for (int i = 0; i < 4; i++) {
      // Each drag runs from 10 pixels above the list's bottom to y=10, scrolling about one list
      // height per drag.
      FeedTest.drag(list, list.getHeight() - 10, 10);
    }
    waitUntil(() -> list.getCount() == 9);
    List<String> left = new ArrayList<>();
    // Starts at 1 to skip the header; of 9 rows, 8 are stars and none may be the deleted one.
    for (int i = 1; i < list.getCount(); i++) {
      left.add(article(list, i).getId());
    }
    assertFalse(left.contains(starred));
    assertEquals(8, left.size());
  }

  @Test
  public void anArticlePostedWhileADeleteIsUnderwayLeavesNewestRight() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    tap(main.findViewById(R.id.fly_newest));
    ListView newest = (ListView) main.findViewById(R.id.lv_newest);
    // More than three rows so positions 0 to 2 all hold articles to compare.
    waitUntil(() -> newest.getCount() > 3);
    String kept = article(newest, 0).getId();
    String deleted = article(newest, 1).getId();
    // Published on the server first; the event below then carries its article into the app.
    PublishDTO published = serverSide(l -> ArticleModule.publishArticle(
        "https://example.org/posted", "刚发布的文章", "推荐一读", new String[] {"Java"}, l))
        .convert(PublishDTO.class);
    // A share's delete reaches Newest, and a new post goes on top before the removal runs.
    EventHub.post(new DeleteArticleEvent(deleted));
    // Waits up to five seconds for a countdown handed to Tasks.runOnQueue after the delete event,
    // and only then posts the new article.
    CountDownLatch queue = new CountDownLatch(1);
    Tasks.runOnQueue(queue::countDown);
    assertTrue(queue.await(5, TimeUnit.SECONDS));
    EventHub.post(new PostArticleDataEvent(published.getData().getArticle()));
    settle();
    // Expected order: the new post at 0, the first article at 1, and the deleted one no longer at
    // 2.
    assertEquals(published.getData().getArticle().getId(), article(newest, 0).getId());
    assertEquals(kept, article(newest, 1).getId());
    assertFalse(deleted.equals(article(newest, 2).getId()));
  }

  @Test
  public void messageTabCountsOpenLikesCommentsWithReplyAndSystemMessages() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    TextView dot = (TextView) main.findViewById(R.id.tv_user_dot);
    waitUntil(() -> dot.getVisibility() == View.VISIBLE);
    // 7 is the sum of the seeded unread counts, 2 + 3 + 2.
    assertEquals("7", dot.getText().toString());
    ListView list = userList(main);
    tap(list.findViewById(R.id.item_tv_message));
    // Message rows, as count() numbers them: system at 0, likes at 1, comments at 2.
    assertEquals("2", count(list, 0));
    assertEquals("3", count(list, 1));
    assertEquals("2", count(list, 2));

    LikesActivity likes = (LikesActivity) openMessages(main, list, 1);
    ListView likeList = (ListView) likes.findViewById(R.id.lv_likes);
    waitUntil(() -> likeList.getCount() == 3);
    LikeNotificationInfo like = (LikeNotificationInfo) likeList.getItemAtPosition(0);
    assertEquals("读者小王", like.getLikedUsername());
    assertEquals("JVM 垃圾回收器怎么选", like.getTitle());
    // Opening likes clears that count, hidden and so read as empty, and the tab dot falls from 7
    // to 4.
    assertEquals("", count(list, 1));
    assertEquals("4", dot.getText().toString());

    MessageCommentActivity comments = (MessageCommentActivity) openMessages(main, list, 2);
    ListView commentList = (ListView) comments.findViewById(R.id.lv_comment_message);
    waitUntil(() -> commentList.getCount() == 2);
    View wangsRow = row(commentList, 1);
    assertEquals("读者小王", ((TextView) wangsRow.findViewById(R.id.tv_username)).getText().toString());
    // Reply opens the input bar, whose hint names the commenter being answered.
    tap(wangsRow.findViewById(R.id.tv_reply));
    assertEquals(View.VISIBLE, comments.findViewById(R.id.lly_to_comment).getVisibility());
    EditText input = (EditText) comments.findViewById(R.id.et_comment);
    assertEquals("回复读者小王", input.getHint().toString());
    input.setText("谢谢支持");
    tap(comments.findViewById(R.id.btn_send));
    // A sent reply flips the item's reply field to "1" and then hides that row's reply button.
    waitUntil(() -> "1".equals(((MessageCommentInfo) commentList.getItemAtPosition(1)).getReply()));
    assertEquals(View.GONE, row(commentList, 1).findViewById(R.id.tv_reply).getVisibility());

    SystemMessageActivity system = (SystemMessageActivity) openMessages(main, list, 0);
    ListView systemList = (ListView) system.findViewById(R.id.lv_system_message);
    waitUntil(() -> systemList.getCount() == 2);
    assertEquals("社区公告", ((SystemMessageInfo) systemList.getItemAtPosition(0)).getTitle());
    // Once all three kinds have been opened, the tab dot is hidden.
    assertEquals(View.GONE, dot.getVisibility());
  }

  @Test
  public void anAvatarOpensThatUsersPageWithTheirSharesAndTotal() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    ListView list = userList(main);
    tap(list.findViewById(R.id.item_tv_collection));
    tap(row(list, 1).findViewById(R.id.item_like_user_photo));
    UserInfoActivity page = (UserInfoActivity) next(main);
    ListView shares = (ListView) page.findViewById(R.id.lv_user_info);
    // 11 rows are the header and a first page of ten shares, while the header's total counts all
    // eleven; the badge is hidden on this page.
    waitUntil(() -> shares.getCount() == 11);
    assertEquals("开发者阿杰", text(shares, R.id.item_tv_user_name));
    assertEquals("所有分享（11）", text(shares, R.id.item_tv_user_share_num));
    assertEquals(View.GONE, shares.findViewById(R.id.item_fl_big_v).getVisibility());
    assertEquals("24", article(shares, 1).getId());
  }

  // ---- rules and error paths ----

  @Test
  public void anEmptyFirstPageEmptiesTheTabAndOnlyTheShareAndStarTabsShowTheirHint() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    ListView list = userList(main);
    View hint = main.findViewById(R.id.ll_hint);
    // The hint stays hidden while shares are listed.
    assertEquals(View.GONE, hint.getVisibility());
    tap(list.findViewById(R.id.item_tv_collection));
    assertEquals(2, list.getCount());
    // The only star is taken back on another device; a pull empties the tab.
    serverSide(l -> ArticleModule.deleteCollectionArticle("24", l));
    FeedTest.drag(main.findViewById(R.id.srv_user), 20, 300);
    // After the pull only the header row is left, count 1, and the empty-stars hint shows.
    waitUntil(() -> list.getCount() == 1);
    assertEquals(View.VISIBLE, hint.getVisibility());
    assertEquals("您还没有加入收藏", text(main.findViewById(R.id.ll_hint), R.id.tv_hint));
    // The hint belongs to the star tab here and must hide again on the message and share tabs.
    tap(list.findViewById(R.id.item_tv_message));
    assertEquals(View.GONE, hint.getVisibility());
    tap(list.findViewById(R.id.item_tv_share));
    assertEquals(View.GONE, hint.getVisibility());
  }

  @Test
  public void aReadKindStaysClearedAtTheNextStartAndAfterAPull() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    ListView list = userList(main);
    tap(list.findViewById(R.id.item_tv_message));
    Activity likes = openMessages(main, list, 1);
    waitUntil(() -> ((ListView) likes.findViewById(R.id.lv_likes)).getCount() == 3);
    likes.finish();
    // The next start shows the stored counts on the tab bar before any request.
    MainActivity again = launch(MainActivity.class);
    TextView dotAgain = (TextView) again.findViewById(R.id.tv_user_dot);
    assertEquals(View.VISIBLE, dotAgain.getVisibility());
    assertEquals("4", dotAgain.getText().toString());
    // The server has them read too: a pull fetches the counts again.
    FeedTest.drag(main.findViewById(R.id.srv_user), 20, 300);
    // The refresh container's second child is its spinner; its hiding marks the pull as done.
    View spinner = ((ViewGroup) main.findViewById(R.id.srv_user)).getChildAt(1);
    waitUntil(() -> spinner.getVisibility() != View.VISIBLE);
    assertEquals("2", count(list, 0));
    assertEquals("", count(list, 1));
    assertEquals("2", count(list, 2));
    // The counts fetched again agree with the stored ones: likes stay cleared and the dot stays at
    // 4.
    assertEquals("4", ((TextView) main.findViewById(R.id.tv_user_dot)).getText().toString());
  }

  @Test
  public void loadingPastTheLastPageKeepsMySharesAndAUsersPage() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    ListView list = userList(main);
    // The first load past page one adds the last three shares, 11 rows becoming 14; a second load
    // finds no more, the count stays 14 and share 1 is last.
    loadMore(main.findViewById(R.id.srv_user), list);
    assertEquals(14, list.getCount());
    loadMore(main.findViewById(R.id.srv_user), list);
    assertEquals(14, list.getCount());
    assertEquals("1", article(list, 13).getId());

    // The header photo on the own tab opens the user's page, which pages the same way and then
    // shows the full total of 13.
    tap(list.findViewById(R.id.item_like_user_photo));
    UserInfoActivity page = (UserInfoActivity) next(main);
    ListView shares = (ListView) page.findViewById(R.id.lv_user_info);
    waitUntil(() -> shares.getCount() == 11);
    loadMore(page.findViewById(R.id.srv_user_info), shares);
    assertEquals(14, shares.getCount());
    loadMore(page.findViewById(R.id.srv_user_info), shares);
    assertEquals(14, shares.getCount());
    assertEquals("1", article(shares, 13).getId());
    assertEquals("所有分享（13）", text(shares, R.id.item_tv_user_share_num));
  }

  @Test
  public void aDeleteTheServerRefusesKeepsTheRowAndSaysSo() throws Exception {
    // This account's list has 3 rows: the header, 26 and 16.
    MainActivity main = userTab("wang@example.com", "wang12345");
    ListView list = userList(main);
    // The share is already gone on another device.
    serverSide(l -> ArticleModule.deleteShareArticle("26", l));
    tap(row(list, 1).findViewById(R.id.item_ibtn_delete));
    settle();
    assertEquals("删除分享失败", ShadowToast.getTextOfLatestToast());
    // The refused delete leaves the row in place: still 3 rows with 26 first.
    assertEquals(3, list.getCount());
    assertEquals("26", article(list, 1).getId());
  }

  @Test
  public void replySendsOnlyWithTextAndARefusedReplyLeavesTheRowOpen() throws Exception {
    MainActivity main = userTab("lin@example.com", "lin12345");
    ListView list = userList(main);
    tap(list.findViewById(R.id.item_tv_message));
    Activity comments = openMessages(main, list, 2);
    ListView commentList = (ListView) comments.findViewById(R.id.lv_comment_message);
    waitUntil(() -> commentList.getCount() == 2);
    // The row the user already answered has no reply button.
    assertEquals(View.GONE, row(commentList, 0).findViewById(R.id.tv_reply).getVisibility());
    tap(row(commentList, 1).findViewById(R.id.tv_reply));
    EditText input = (EditText) comments.findViewById(R.id.et_comment);
    View send = comments.findViewById(R.id.btn_send);
    // Send stays disabled for empty or whitespace-only input and is enabled once there is real
    // text.
    assertFalse(send.isEnabled());
    input.setText("   ");
    assertFalse(send.isEnabled());
    input.setText("谢谢支持");
    assertTrue(send.isEnabled());

    // The article is deleted by its author (this user) on another device before the reply goes.
    serverSide(l -> ArticleModule.deleteShareArticle("25", l));
    // The reply is refused because the article is gone: a toast, the reply button still visible
    // and the reply field still "0".
    tap(send);
    assertEquals("回复失败", ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, row(commentList, 1).findViewById(R.id.tv_reply).getVisibility());
    assertEquals("0", ((MessageCommentInfo) commentList.getItemAtPosition(1)).getReply());
  }

  // ---- helpers ----

  private MainActivity userTab(String email, String password) {
    // Logs in, launches and opens the user tab, then waits until rows beyond the header arrive and
    // lets pending work settle.
    login(email, password);
    MainActivity main = launch(MainActivity.class);
    tap(main.findViewById(R.id.fly_user));
    ListView list = userList(main);
    waitUntil(() -> list.getCount() > 1);
    settle();
    return main;
  }

  private static ListView userList(Activity main) {
    return (ListView) main.findViewById(R.id.lv_user);
  }

  /** Taps a row of the message tab (0 system, 1 likes, 2 comments) and opens its screen. */
  private Activity openMessages(MainActivity main, ListView list, int position) throws Exception {
    // position + 1 skips the header row ahead of the message rows.
    tap(row(list, position + 1).findViewById(R.id.item_ll_message));
    return next(main);
  }

  private static String count(ListView list, int position) {
    TextView num = (TextView) row(list, position + 1).findViewById(R.id.item_tv_message_num);
    // A hidden count reads as the empty string, which is how cleared kinds are checked.
    return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
  }

  private static TechnicalArticleInfo article(ListView list, int position) {
    return (TechnicalArticleInfo) list.getItemAtPosition(position);
  }

  private static View row(ListView list, int position) {
    // getChildAt takes an index among visible children, so the adapter position is offset by the
    // first visible one: with position 3 first on screen, position 5 is child 2; a row off screen
    // fails the assert.
    View row = list.getChildAt(position - list.getFirstVisiblePosition());
    assertNotNull("row " + position + " is not on screen", row);
    return row;
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** Drags up on the list's container until the list grows, at most five times past its end. */
  private void loadMore(View container, ListView list) {
    int before = list.getCount();
    // Stops when the list grows, after 20 drags, or after 5 drags made with the last row on
    // screen; from 11 rows one drag reaching 14 ends it, while a list already complete at 14
    // returns after 5 drags unchanged.
    for (int i = 0, atEnd = 0; i < 20 && atEnd < 5 && list.getCount() == before; i++) {
      if (list.getLastVisiblePosition() == list.getCount() - 1) {
        atEnd++;
      }
      // Each drag moves from y=300 up to y=20, the upward drag that reaches past the list's end.
      FeedTest.drag(container, 300, 20);
      settle();
    }
  }

  /** A finger drags the row from right to left, through the list as the screen would deliver it. */
  private void swipeLeft(ListView list, View row) {
    // The touch runs along the row's vertical middle, in list coordinates.
    float y = row.getTop() + row.getHeight() / 2f;
    float from = list.getWidth() * 0.8f;
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
    for (int i = 1; i <= 10; i++) {
      // Ten moves of 6% of the width each, 10 ms apart, carry the finger from 80% to 20% of the
      // width; on a 480 pixel list that is from 384 down to 96.
      float x = from - list.getWidth() * 0.06f * i;
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
    }
    // The lift comes at 120 ms at the final 20% point, and settle lets the row finish its slide.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, from - list.getWidth() * 0.6f, y, 0));
    settle();
  }

  /** The ids of the logged-in user's shares as the server now lists them. */
  private List<String> myShareIds() {
    List<String> ids = new ArrayList<>();
    // Asks the server, as the logged-in user, with the argument "0"; only the ids in that one
    // response are collected.
    HttpResponse answer = serverSide(l -> ArticleModule.getShareArticle("0", l));
    for (TechnicalArticleInfo a : answer.convert(TechnicalArticleDTO.class).getData().getArticles()) {
      ids.add(a.getId());
    }
    return ids;
  }
}
