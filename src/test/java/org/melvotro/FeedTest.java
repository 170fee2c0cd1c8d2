/*
 * Checks the start of MainActivity and its two article feeds by launching it, waiting for the
 * lists to fill and driving pull-to-refresh and load-more with synthetic drags. drag is
 * package-visible so that CommentTest can use it on the comment list's swipe container too.
 */
package org.melvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.melvotro.bean.Constants;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.ui.activity.MainActivity;
import org.melvotro.util.InfoQUtil;

/** The start, the Home tab's recommended feed and the Newest tab. */
public class FeedTest extends AppTestCase {

  @Test
  public void startFetchesConfigAndTokenAndShowsHome() {
    MainActivity main = launch(MainActivity.class);
    waitUntil(() -> homeList(main).getCount() > 0);
    // Starting the app stores both the app config and the upload token in the global cache.
    assertNotNull(InfoQUtil.getGCache(Constants.APP_CONFIG));
    assertNotNull(InfoQUtil.getGCache(Constants.QINIUTOKEN));
    assertTrue(main.findViewById(R.id.ibtn_home).isSelected());
    assertEquals(View.GONE, main.findViewById(R.id.tv_user_dot).getVisibility());
  }

  @Test
  public void homePullsToRefreshLoadsMoreAndKeepsTheCachedPage() {
    MainActivity main = launch(MainActivity.class);
    ListView list = homeList(main);
    waitUntil(() -> list.getCount() == 10);
    drag(main.findViewById(R.id.srv_home), 20, 300);
    settle();
    // A downward drag refreshes, replacing the list, so the count stays at the ten of the first
    // page instead of growing.
    assertEquals(10, list.getCount());
    // Upward drags load the next page, with at most 20 tries.
    for (int i = 0; i < 20 && list.getCount() == 10; i++) {
      drag(main.findViewById(R.id.srv_home), 300, 20);
      settle();
    }
    // 13 is the ten of the first page plus the three of the second.
    assertEquals(13, list.getCount());
    // The cache keeps the first page, the newest articles, for the next start.
    String first = ((TechnicalArticleInfo) list.getItemAtPosition(0)).getId();
    String last = ((TechnicalArticleInfo) list.getItemAtPosition(12)).getId();
    assertTrue(cached(Constants.HOME_CACHE_DATA, first));
    assertFalse(cached(Constants.HOME_CACHE_DATA, last));
  }

  @Test
  public void newestTabShowsNewestArticlesFirst() {
    MainActivity main = launch(MainActivity.class);
    main.findViewById(R.id.fly_newest).performClick();
    settle();
    ListView list = (ListView) main.findViewById(R.id.lv_newest);
    waitUntil(() -> list.getCount() == 10);
    assertTrue(main.findViewById(R.id.ibtn_newest).isSelected());
    TechnicalArticleInfo first = (TechnicalArticleInfo) list.getItemAtPosition(0);
    // Article 25 is the newest, so it heads the Newest tab.
    assertEquals("25", first.getId());
  }

  private static ListView homeList(MainActivity main) {
    return (ListView) main.findViewById(R.id.lv_home);
  }

  static void drag(View view, float fromY, float toY) {
    long t = SystemClock.uptimeMillis();
    // Every event shares the down time t, at a fixed x of 100.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
    for (int i = 1; i <= 10; i++) {
      // Ten moves spaced evenly along y; for 300 to 20 each step is 28, so y goes 272, 244 and so
      // on down to 20, with moves 10 ms apart and the release at 120 ms.
      float y = fromY + (toY - fromY) * i / 10;
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
  }
}
