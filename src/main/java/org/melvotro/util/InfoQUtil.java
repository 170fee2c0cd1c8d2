package org.melvotro.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.ganguo.library.Config;
import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.EventHub;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.util.Tasks;

import java.util.List;

import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.CommentDTO;
import org.melvotro.dto.NotificationNumDTO;
import org.melvotro.entity.TagsInfo;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.entity.UserInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.activity.CommentListActivity;
import org.melvotro.ui.activity.DailyDetailsActivity;
import org.melvotro.ui.activity.UserInfoActivity;
import org.melvotro.ui.activity.attestation.LoginHomeActivity;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.LikedAndCollectionEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.ui.listener.OnCollectionListener;
import org.melvotro.ui.listener.OnDeleteCollectionListener;
import org.melvotro.ui.listener.OnDeleteLikedListener;
import org.melvotro.ui.listener.OnDeleteListener;
import org.melvotro.ui.listener.OnLikedListener;
import org.melvotro.ui.listener.OnCommentListener;
import org.melvotro.ui.listener.OnReplyCommentListener;

import ui.SwipeRefreshView;

/**
 * Helpers shared by the screens: cache, images, navigation, article actions, dialogs and sharing.
 */
public class InfoQUtil {
  /** Longest user name RenameActivity accepts, in characters. */
  private static final int NAME_LIMIT = 16;
  private static final String WECHAT_PACKAGE = "com.tencent.mm";
  private static final String WEIBO_PACKAGE = "com.sina.weibo";

  private InfoQUtil() {
  }

  // ---- cache ----

  /**
   * The cached string, or null when the key was never written. Safe on any thread.
   */
  public static String getGCache(String key) {
    return Config.getString(key);
  }

  /**
   * Stores the string so it survives restarts. Safe on any thread.
   */
  public static void putGCache(String key, String value) {
    Config.putString(key, value);
  }

  // ---- images ----

  /**
   * Options kept in memory and on disk.
   */
  public static DisplayImageOptions getOptions() {
    return new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
  }

  /**
   * Options kept in memory and on disk that show the drawable while loading, for an empty URI and
   * on failure.
   */
  public static DisplayImageOptions getOptions(int drawableRes) {
    return new DisplayImageOptions.Builder()
        .showImageOnLoading(drawableRes)
        .showImageForEmptyUri(drawableRes)
        .showImageOnFail(drawableRes)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
  }

  // ---- views ----

  /**
   * Turns the refresh spinner on from the main handler after the delay, unless closeLoading runs
   * first.
   */
  public static void showLoadingLater(final SwipeRefreshView swipeRefreshView, long delayMillis) {
    Message message = Message.obtain(Tasks.handler(), new Runnable() {
      @Override
      public void run() {
        swipeRefreshView.setRefreshing(true);
      }
    });
    message.obj = swipeRefreshView;
    Tasks.handler().sendMessageDelayed(message, delayMillis);
  }

  /**
   * Stops the refresh spinner and ends any load-more; a spinner still waiting in showLoadingLater
   * stays off.
   */
  public static void closeLoading(SwipeRefreshView swipeRefreshView) {
    Tasks.handler().removeCallbacksAndMessages(swipeRefreshView);
    swipeRefreshView.onRefreshComplete();
  }

  /**
   * On a touch down outside the EditText that had focus before the touch, hides the soft keyboard.
   */
  public static void hideKeyboard(Activity activity, MotionEvent ev, View focusedBefore) {
    if (ev.getAction() != MotionEvent.ACTION_DOWN || !(focusedBefore instanceof EditText)) {
      return;
    }
    int[] location = new int[2];
    focusedBefore.getLocationOnScreen(location);
    float x = ev.getRawX();
    float y = ev.getRawY();
    boolean inside = x >= location[0] && x < location[0] + focusedBefore.getWidth()
        && y >= location[1] && y < location[1] + focusedBefore.getHeight();
    if (!inside) {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(focusedBefore.getWindowToken(), 0);
    }
  }

  /**
   * Shows the sum of the unread system, like and comment counts on the dot, or hides it at zero.
   */
  public static void setDotHint(NotificationNumDTO dto, TextView dot) {
    int sum = getInteger(dto.getData().getSystem())
        + getInteger(dto.getData().getLike())
        + getInteger(dto.getData().getComment());
    if (sum > 0) {
      dot.setText(String.valueOf(sum));
      dot.setVisibility(View.VISIBLE);
    } else {
      dot.setVisibility(View.GONE);
    }
  }

  /**
   * Joins the tag names with two spaces; with no tags the view is hidden.
   */
  public static void setTags(TextView textView, List<TagsInfo> tags) {
    if (tags != null && tags.size() > 0) {
      StringBuilder text = new StringBuilder();
      for (TagsInfo tag : tags) {
        text.append(tag.getTagname()).append("  ");
      }
      textView.setText(text);
      textView.setVisibility(View.VISIBLE);
    } else {
      textView.setText("");
      textView.setVisibility(View.GONE);
    }
  }

  /**
   * Enables the send view only while the text is not blank.
   */
  public static TextWatcher getTextWatcher(final View send) {
    return new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        send.setEnabled(s.toString().trim().length() > 0);
      }
    };
  }

  /**
   * A short toast with an icon above the text.
   */
  public static void showImageToast(Context context, String text) {
    int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    layout.setPadding(padding, padding, padding, padding);
    layout.setBackgroundColor(0xCC000000);
    ImageView image = new ImageView(context);
    image.setImageResource(android.R.drawable.ic_dialog_info);
    TextView textView = new TextView(context);
    textView.setText(text);
    textView.setTextColor(Color.WHITE);
    layout.addView(image);
    layout.addView(textView);

    Toast toast = new Toast(context);
    toast.setView(layout);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  // ---- dialogs ----

  /**
   * Gives the dialog the style's window animations and places it: the bottom style at the bottom
   * across the full width, any other style in the centre. Called from the dialog's constructor.
   */
  public static void setDialogLayoutParams(Dialog dialog, int style) {
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = dialog.getWindow();
    // Building the decor now: when it is built later (on setContentView) a floating dialog theme
    // resets the window size to wrap_content, which would undo the width set here.
    window.getDecorView();
    window.setWindowAnimations(style);
    if (style == R.style.dialog_bottom_style) {
      // A plain background has no inset padding, so the content reaches both edges.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.setGravity(Gravity.BOTTOM);
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    } else {
      window.setGravity(Gravity.CENTER);
    }
  }

  /**
   * Layout params as wide as the screen, for the root view of the dialog's content; the dialog's
   * window is made as wide, with no inset background, so that the content fits in it.
   */
  public static ViewGroup.LayoutParams getDialogLayoutParams(Dialog dialog, Activity activity) {
    int width = activity.getResources().getDisplayMetrics().widthPixels;
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    return new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  // ---- animation ----

  /**
   * Applies each animated value of both animators as the target's scale.
   */
  public static void initAnimator(ObjectAnimator up, ObjectAnimator down, final View target) {
    ValueAnimator.AnimatorUpdateListener scale = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        target.setScaleX(value);
        target.setScaleY(value);
      }
    };
    up.addUpdateListener(scale);
    down.addUpdateListener(scale);
  }

  /**
   * Starts next when the animation it is attached to ends.
   */
  public static Animator.AnimatorListener getAnimatorListener(final ObjectAnimator next) {
    return new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        next.start();
      }
    };
  }

  /**
   * Collapses and fades the row, then reports deleteOnSuccess(row, position) with the item's
   * position in the list at that time, or nothing once the item has left the list. The row gets
   * its height and alpha back before the report, so it can be reused for another item.
   */
  public static void deleteCell(final View row, final List<?> list, final Object item,
      final OnDeleteListener listener) {
    final ViewGroup.LayoutParams params = row.getLayoutParams();
    final int originalHeight = params.height;
    ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
    final int startHeight = row.getHeight();
    animator.setDuration(300);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        params.height = (int) (startHeight * fraction);
        row.setAlpha(fraction);
        row.setLayoutParams(params);
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        params.height = originalHeight;
        row.setAlpha(1f);
        row.setLayoutParams(params);
        int position = list.indexOf(item);
        if (position >= 0) {
          listener.deleteOnSuccess(row, position);
        }
      }
    });
    animator.start();
  }

  // ---- navigation ----

  public static void actionLoginHomeActivity(Activity activity) {
    activity.startActivity(new Intent(activity, LoginHomeActivity.class));
    activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
  }

  /**
   * Opens the user's page with a UserInfo built from the given fields.
   */
  public static void actionUserInfoActivity(Context context, String avatar, String username,
      String userid, String introd, String identity) {
    UserInfo userInfo = new UserInfo();
    userInfo.setId(userid);
    userInfo.setAvatar(avatar);
    userInfo.setUsername(username);
    userInfo.setIntrod(introd);
    userInfo.setIdentity(identity);
    Intent intent = new Intent(context, UserInfoActivity.class);
    intent.putExtra(Constants.INTENT_USER_INFO_DATA, userInfo);
    context.startActivity(intent);
  }

  /**
   * Opens the article; page and index go with it so its changes come back to this list row.
   */
  public static void actionDailyDetailsActivity(Page page, Context context, TechnicalArticleInfo info,
      int index) {
    info.setPage(page);
    info.setIndex(index);
    Intent intent = new Intent(context, DailyDetailsActivity.class);
    intent.putExtra(Constants.DAILY_DETAILS_INFO, info);
    context.startActivity(intent);
  }

  public static void actionCommentListActivity(Activity activity, String articleId) {
    Intent intent = new Intent(activity, CommentListActivity.class);
    intent.putExtra(Constants.ARTICLE_ID, articleId);
    activity.startActivity(intent);
  }

  // ---- article state ----

  public static void postLikedAndCollectionEvent(LikedAndCollectionEvent event) {
    EventHub.post(event);
  }

  /**
   * Puts the changed article in place of the list item at its index when the ids match, then
   * redraws.
   */
  public static void updateTechnicalArticle(List<TechnicalArticleInfo> list, BaseAdapter adapter,
      TechnicalArticleInfo info) {
    int index = info.getIndex();
    if (index >= 0 && index < list.size() && TextUtils.equals(list.get(index).getId(), info.getId())) {
      list.set(index, info);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * The count as an int; null or not a number counts as 0.
   */
  public static int getInteger(String value) {
    if (value == null) {
      return 0;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static void postLiked(String articleId, final int position, final OnLikedListener listener) {
    ArticleModule.postLikedArticle(articleId, new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        listener.likedOnSuccess(position);
      }

      @Override
      public void onFailure(HttpError error) {
        listener.likedOnFailure(position, error);
      }
    });
  }

  public static void deleteLiked(String articleId, final int position, final OnDeleteLikedListener listener) {
    ArticleModule.deleteLikedArticle(articleId, new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        listener.deleteLikedOnSuccess(position);
      }

      @Override
      public void onFailure(HttpError error) {
        listener.deleteLikedOnFailure(position, error);
      }
    });
  }

  /**
   * Stars the article; success and failure carry its id, collectionOnFinish follows either.
   */
  public static void postCollection(final String articleId, int position, final OnCollectionListener listener) {
    ArticleModule.postCollectionArticle(articleId, new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        listener.collectionOnSuccess(articleId);
      }

      @Override
      public void onFailure(HttpError error) {
        listener.collectionOnFailure(articleId, error);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        listener.collectionOnFinish();
      }
    });
  }

  /**
   * Removes the star; success and failure carry the article id.
   */
  public static void deleteCollection(final String articleId, int position,
      final OnDeleteCollectionListener listener) {
    ArticleModule.deleteCollectionArticle(articleId, new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        listener.deleteCollectionOnSuccess(articleId);
      }

      @Override
      public void onFailure(HttpError error) {
        listener.deleteCollectionOnFailure(articleId, error);
      }
    });
  }

  // ---- comments ----

  /**
   * Posts the comment; the loading dialog the caller showed is hidden when the request ends.
   */
  public static void comment(String articleId, String content, final OnCommentListener listener) {
    ArticleModule.comment(articleId, content, new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        listener.onCommentSuccess(response.convert(CommentDTO.class));
      }

      @Override
      public void onFailure(HttpError error) {
        listener.onCommentFailure(error);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        UIHelper.hideInfoQLoading();
      }
    });
  }

  /**
   * Posts the reply; the loading dialog the caller showed is hidden when the request ends.
   */
  public static void replyComment(String articleId, String commentId, String content,
      final OnReplyCommentListener listener) {
    ArticleModule.replyComment(articleId, commentId, content, new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        listener.onReplyCommentSuccess(response.convert(CommentDTO.class));
      }

      @Override
      public void onFailure(HttpError error) {
        listener.onReplyCommentFailure(error);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        UIHelper.hideInfoQLoading();
      }
    });
  }

  // ---- account ----

  /**
   * True when the password breaks the rule of R.string.pass_check: letters and digits only.
   */
  public static boolean passwdCheck(String password) {
    return !password.matches("[A-Za-z0-9]+");
  }

  /**
   * The text cut to the longest allowed user name, counted in characters.
   */
  public static String getLimitSubstring(String text) {
    if (text.codePointCount(0, text.length()) <= NAME_LIMIT) {
      return text;
    }
    return text.substring(0, text.offsetByCodePoints(0, NAME_LIMIT));
  }

  /**
   * The login type sent to the server: the platform's name.
   */
  public static String getLoginName(Platform platform) {
    return platform.getName();
  }

  // ---- sharing ----

  public static boolean isWechatPackages(Context context) {
    try {
      context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static void weiboShare(Context context, String url, String content) {
    Intent intent = shareIntent(url, content);
    intent.setPackage(WEIBO_PACKAGE);
    share(context, intent);
  }

  public static void weChatShare(Context context, String url, String content) {
    Intent intent = shareIntent(url, content);
    intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
    share(context, intent);
  }

  public static void momentShare(Context context, String url, String content) {
    Intent intent = shareIntent(url, content);
    intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
    share(context, intent);
  }

  private static Intent shareIntent(String url, String content) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
    return intent;
  }

  private static void share(Context context, Intent intent) {
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      UIHelper.toastMessage(context, "未安装该应用");
    }
  }
}
