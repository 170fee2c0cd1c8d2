package org.melvotro.util;

import android.widget.BaseAdapter;

import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.Tasks;

import java.util.List;

import org.melvotro.entity.TechnicalArticleInfo;

/**
 * Applies a like or star change raised on another page to the articles of a page's own list.
 */
public class ExecutorServiceUtil {

  private static ExecutorServiceUtil executorServiceUtil;

  public static ExecutorServiceUtil getInstance() {
    if (executorServiceUtil == null) {
      executorServiceUtil = new ExecutorServiceUtil();
    }
    return executorServiceUtil;
  }

  /**
   * Copies the liked, likes, starred, stars and comments values of the changed article onto every
   * entry of the list with the same id, then redraws the adapter if something matched. The list
   * belongs to the adapter, so both the change and the redraw run on the main thread.
   */
  public void processTechnicalArticleData(final BaseAdapter adapter, final List<TechnicalArticleInfo> list,
      final TechnicalArticleInfo changed) {
    Tasks.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        boolean isChange = false;
        for (TechnicalArticleInfo info : list) {
          if (StringUtils.equals(info.getId(), changed.getId())) {
            info.setLiked(changed.getLiked());
            info.setLikes(changed.getLikes());
            info.setStarred(changed.getStarred());
            info.setStars(changed.getStars());
            info.setComments(changed.getComments());
            isChange = true;
          }
        }
        if (isChange) {
          adapter.notifyDataSetChanged();
        }
      }
    });
  }
}
