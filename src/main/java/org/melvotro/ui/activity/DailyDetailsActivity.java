/*
 * Shows one technical article as a web page in a WebView, with a top bar listing its tags and a
 * bottom bar holding like, star, comment and share controls. The article comes from the launching
 * Intent, and both bars stay hidden until the first page load finishes; at that point they are
 * revealed, faded in and filled from the article. After that, vertical drags and single taps slide
 * the bars out of view or back in, and isTopHide and isBottomHide record which bars are hidden.
 * Like and star taps change the local article at once, send the request through InfoQUtil,
 * broadcast a LikedAndCollectionEvent and redraw; request failures only show a toast. A LoginEvent
 * refetches the article so its liked and starred state matches the signed-in user.
 */
package org.melvotro.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.EventHub;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseSwipeBackActivity;
import io.ganguo.library.ui.extend.SwipeBackLayout;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.NetworkUtils;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.Tasks;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.util.List;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.DailyDataDTO;
import org.melvotro.entity.TagsInfo;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.dialog.ShareDialog;
import org.melvotro.ui.enums.LoginAndShare;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.CollectionEvent;
import org.melvotro.ui.event.LikedAndCollectionEvent;
import org.melvotro.ui.event.LoginEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.ui.listener.OnCollectionListener;
import org.melvotro.ui.listener.OnDeleteCollectionListener;
import org.melvotro.ui.listener.OnDeleteLikedListener;
import org.melvotro.ui.listener.OnLikedListener;
import org.melvotro.ui.listener.OnProgressChangedListener;
import org.melvotro.ui.widget.WebChromeClient;
import org.melvotro.util.ConfigUtil;
import org.melvotro.util.InfoQUtil;

/**
 * 技术文章详情
 */
public class DailyDetailsActivity extends BaseSwipeBackActivity implements ShareDialog.ShareDialogListener, OnLikedListener, OnDeleteLikedListener, OnCollectionListener, OnDeleteCollectionListener, OnProgressChangedListener {

    private Logger logger = LoggerFactory.getLogger(DailyDetailsActivity.class);

    /** 文章一级分类 */
    private TextView tv_development_type;
    /** 文章标题 */
    private TextView tv_title;
    /** 视图容器 */
    private ScrollView sv_webView;
    /** 网页布局容器 */
    private LinearLayout ll_wv;
    /** 顶部视图 */
    private View ll_top;
    /** 底部视图 */
    private View fl_bottom;
    /** 视图容器 */
    private WebView wv_html;
    /** 分享按钮 */
    private ImageButton ibtn_share;
    /** 标记按钮 */
    private ImageButton ibtn_collection;
    /** 评论按钮 */
    private ImageButton ibtn_comment;
    /** 喜欢按钮 */
    private ImageButton ibtn_heart;
    /** 标记个数 */
    private TextView tv_collection;
    /** 喜欢个数 */
    private TextView tv_heart;
    /** 评论个数 */
    private TextView tv_comment;
    /** 返回按钮 */
    private ImageButton action_back;
    /** 喜欢容器 */
    private View ll_heart;
    /** 标记容器 */
    private View ll_collection;
    /** 评论容器 */
    private View ll_comment;

    /** 技术文章信息 */
    private TechnicalArticleInfo technicalArticleInfo;

    /** 判断上下滑动 */
    private boolean isUpSlide;
    /** 是否隐藏 */
    private boolean isTopHide = false;
    /**
     * Always set together with isTopHide by showTools, hideTools and a single tap.
     */
    private boolean isBottomHide = false;
    /** 手势动画 */
    private static final int TIME_ANIMATION = 150;
    /** 手势倍速 */
    private GestureDetector gestureDetector;
    /** 上部分隐藏显影动画 */
    private ObjectAnimator hideTopAnim, showTopAnim;
    /** 底部部分隐藏显影动画 */
    private ObjectAnimator hideBottomAnim, showBottomAnim;
    /** 喜欢按钮组合动画 */
    private ObjectAnimator invisToVis, visToInvis;
    /** 标记按钮组合动画 */
    private ObjectAnimator invisToVisCollection, visToInvisCollection;
    /** 分享dialog */
    private ShareDialog shareDialog;
    /** 网页加载进度条 */
    private ProgressBar pr_progress;

    /**
     * Feeds every touch on the scroll view to the drag logic and the gesture detector. lastY is
     * set only on ACTION_DOWN, so each MOVE measures the total distance from the press point. For
     * example, a press at y=500 and a move to y=470 give disY=-30. Returning false leaves the
     * event unconsumed, so the ScrollView still scrolls the page.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        float lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float disY = event.getY() - lastY;
                    calculateMoveDistance(disY);
                    break;
            }
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Turns confirmed single taps into bar toggles. Taps that belong to a scroll gesture do not
     * count.
     */
    private class DetailGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the GestureDetector keep tracking the gesture;
            // without it, onSingleTapConfirmed would not be reached.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap shows whichever bar is hidden, or hides both if both are showing, and
            // records the new state in isTopHide and isBottomHide.
            if (isTopHide && isBottomHide) {
                showTop(ll_top);
                showBottom(fl_bottom);
                isTopHide = isBottomHide = false;
            } else if (!isBottomHide && isTopHide) {
                showTop(ll_top);
                isTopHide = false;
            } else if (!isTopHide && isBottomHide) {
                showBottom(fl_bottom);
                isBottomHide = false;
            } else {
                hideBottom(fl_bottom);
                hideTop(ll_top);
                isTopHide = isBottomHide = true;
            }
            return super.onSingleTapConfirmed(e);
        }

    }

    /**
     * Sends clicks on the toolbar containers, the share button and the back button to their
     * actions by view id. The back button follows the same path as the hardware back key.
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    actionReturnPreviousPage();
                    break;
                case R.id.ibtn_share://分享
                    shareDialog.show();
                    break;
                case R.id.ll_collection://标记
                    actionCollection();
                    break;
                case R.id.ll_heart:
                    actionLiked();//喜欢
                    break;
                case R.id.ll_comment:
                    // Opens the comment list for the current article's id. This reads
                    // technicalArticleInfo directly.
                    InfoQUtil.actionCommentListActivity(DailyDetailsActivity.this, technicalArticleInfo.getId());
                    break;
            }
        }
    };

    /**
     * Attached only to the top bar's fade-in in startAlpha. When that fade ends, the WebView
     * slides down by the top bar's height over 300 ms, so the page starts below the bar.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(wv_html, "y", wv_html.getY(), wv_html.getY() + ll_top.getHeight());
            animator.setDuration(300);
            animator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Ensures the first-load setup in onPageFinished runs only once. Links opened later inside the
     * WebView do not repeat it.
     */
    private boolean isFirst = true;

    /**
     * Share text. share replaces it with the article title before any share call uses it.
     */
    String content = "我发现了一篇很不错的文章，大家快来看一看吧！";
    /**
     * The system's scaled touch slop, read in initData. Drags no longer than this do not toggle
     * the bars.
     */
    private float viewSlop;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL that does not start with "http" (https included) goes to an external app
            // through openSchemeUrl. Returning true stops the WebView from loading it itself.
            // Returning false lets the WebView load web URLs in place.
            if (!url.startsWith("http")) {
                openSchemeUrl(url);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bars were set to GONE in initAnimator, and the show/hide animations do nothing
            // while a bar is GONE. Gestures therefore have no visible effect until this block
            // makes both bars visible and attaches the touch listener.
            if (isFirst) {
                sv_webView.setOnTouchListener(onTouchListener);
                ll_top.setVisibility(View.VISIBLE);
                fl_bottom.setVisibility(View.VISIBLE);
                startAlpha();
                setDailyDetails(technicalArticleInfo);
                isFirst = false;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }
    };

    /**
     * Walks back through the WebView's page history first. The activity finishes only when there
     * is no earlier page.
     */
    private void actionReturnPreviousPage() {
        if (wv_html.canGoBack()) {
            wv_html.goBack();
        } else {
            this.finish();
        }
    }



    private ClipboardManager clipboard;

    @Override
    protected void beforeInitView() {
        // Sets the layout before initView looks up the views in it.
        setContentView(R.layout.activity_daily_deta);

        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        // Every view must be found before initAnimator runs, because it builds animators on
        // ibtn_heart and ibtn_collection and sets ll_top, fl_bottom and pr_progress.
        fl_bottom = findViewById(R.id.fl_bottom);
        ll_top = findViewById(R.id.ll_top);
        ll_wv = (LinearLayout) findViewById(R.id.ll_wv);
        pr_progress = (ProgressBar) findViewById(R.id.pr_progress);
        ibtn_share = (ImageButton) findViewById(R.id.ibtn_share);
        ibtn_collection = (ImageButton) findViewById(R.id.ibtn_collection);
        ibtn_comment = (ImageButton) findViewById(R.id.ibtn_comment);
        ibtn_heart = (ImageButton) findViewById(R.id.ibtn_heart);

        tv_collection = (TextView) findViewById(R.id.tv_collection);
        tv_heart = (TextView) findViewById(R.id.tv_heart);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_development_type = (TextView) findViewById(R.id.item_tv_development_type);
        sv_webView = (ScrollView) findViewById(R.id.sv_webView);
        wv_html = (WebView) findViewById(R.id.wb_view);
        action_back = (ImageButton) findViewById(R.id.action_back);
        ll_heart = findViewById(R.id.ll_heart);
        ll_collection = findViewById(R.id.ll_collection);
        ll_comment = findViewById(R.id.ll_comment);
        shareDialog = new ShareDialog(this, this);
        initAnimator();

        initWebView();

    }

    @Override
    protected void initListener() {
        // Must run after initView, because the WebView, the buttons and the
        // invisToVis/invisToVisCollection animators used here are created there.
        ll_heart.setOnClickListener(onSingleClickListener);
        ll_collection.setOnClickListener(onSingleClickListener);
        ll_comment.setOnClickListener(onSingleClickListener);
        ibtn_share.setOnClickListener(onSingleClickListener);
        action_back.setOnClickListener(onSingleClickListener);
        wv_html.setWebViewClient(webViewClient);
        wv_html.setWebChromeClient(new WebChromeClient(this));
        // Each grow animator gets a listener that InfoQUtil builds around the matching shrink
        // animator.
        invisToVis.addListener(InfoQUtil.getAnimatorListener(visToInvis));
        invisToVisCollection.addListener(InfoQUtil.getAnimatorListener(visToInvisCollection));
    }

    @Override
    protected void initData() {
        ConfigUtil.getInstance().getConfigData();
        viewSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // If the Intent carries no article, no title is set and no page is loaded.
        technicalArticleInfo = (TechnicalArticleInfo) getIntent().getSerializableExtra(Constants.DAILY_DETAILS_INFO);
        clipboard= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (technicalArticleInfo != null) {
            tv_title.setText(technicalArticleInfo.getTitle());
            wv_html.loadUrl(technicalArticleInfo.getUrl());
        }
    }


    /**
     * 初始化动画
     */
    private void initAnimator() {
        //手势类
        gestureDetector = new GestureDetector(this, new DetailGestureListener());
        //喜欢
        visToInvis = ObjectAnimator.ofFloat(ibtn_heart, "zhy", 1.2f, 1).setDuration(TIME_ANIMATION);
        // Like and star buttons each get a pair of 150 ms animators on the "zhy" property, one
        // from 1 to 1.2 and one from 1.2 back to 1. InfoQUtil.initAnimator then sets up each pair
        // with its button.
        invisToVis = ObjectAnimator.ofFloat(ibtn_heart, "zhy", 1, 1.2f).setDuration(TIME_ANIMATION);
        //标记动画
        visToInvisCollection = ObjectAnimator.ofFloat(ibtn_collection, "zhy", 1.2f, 1).setDuration(TIME_ANIMATION);
        invisToVisCollection = ObjectAnimator.ofFloat(ibtn_collection, "zhy", 1, 1.2f).setDuration(TIME_ANIMATION);
        InfoQUtil.initAnimator(invisToVis, visToInvis, ibtn_heart);
        InfoQUtil.initAnimator(invisToVisCollection, visToInvisCollection, ibtn_collection);

        // Both bars start hidden; onPageFinished reveals them after the first load.
        ll_top.setVisibility(View.GONE);
        fl_bottom.setVisibility(View.GONE);

        //滑动返回
        getSwipeBackLayout().setEdgeSize(100);
        //进度条初始化
        pr_progress.setProgressDrawable(getResources().getDrawable(R.drawable.selector_progress_bg));
        //滑动返回，左侧边缘
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

    }

    private void initWebView() {
        WebSettings mWebSettings = wv_html.getSettings();
        // JavaScript and DOM storage are turned on for the page. Wide-viewport with overview mode
        // zooms the page out so it fits the screen width.
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        wv_html.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /**
     * Called after the first page load, after each like or star toggle and after a refetch. It
     * redraws the counts, title and tag bar from the given article. A button shows as selected
     * only when its flag is exactly "1" and a user is logged in, so a logged-out user sees both
     * buttons unselected.
     */
    private void setDailyDetails(TechnicalArticleInfo technicalArticleInfo) {
        if (technicalArticleInfo != null) {
            tv_collection.setText(technicalArticleInfo.getStars());
            tv_comment.setText(technicalArticleInfo.getComments());
            tv_heart.setText(technicalArticleInfo.getLikes());
            tv_title.setText(technicalArticleInfo.getTitle());
            if (StringUtils.equals(technicalArticleInfo.getStarred(), "1") && AppContext.getInstance().isLogined()) {
                ibtn_collection.setSelected(true);
            } else {
                ibtn_collection.setSelected(false);
            }
            if (StringUtils.equals(technicalArticleInfo.getLiked(), "1") && AppContext.getInstance().isLogined()) {
                ibtn_heart.setSelected(true);
            } else {
                ibtn_heart.setSelected(false);
            }
            setTags(ll_top, technicalArticleInfo.getTags());


        }

    }

    /**
     * 设置标签
     *
     * @param ll_top
     * @param tagsInfoList
     */
    public void setTags(View ll_top, List<TagsInfo> tagsInfoList) {
        // Clears the tag text, then appends each tag name followed by two spaces; tags "Java" and
        // "Go" become "Java  Go  ". With a null or empty list the top bar is set to GONE, and
        // showTop/hideTop then do nothing for the rest of the screen's life.
        if (tagsInfoList != null && tagsInfoList.size() > 0) {
            tv_development_type.setText("");
            ll_top.setVisibility(View.VISIBLE);
            for (int i = 0; i < tagsInfoList.size(); i++) {
                tv_development_type.append(tagsInfoList.get(i).getTagname() + "  ");
            }
        } else {
            ll_top.setVisibility(View.GONE);
        }

    }

    /**
     * 处理scheme跳转到另一个activity
     *
     * @param url
     */
    private void openSchemeUrl(String url) {
        // Opens the URL with ACTION_VIEW in a new task. If startActivity throws, for example
        // because no app handles the scheme, the exception is printed and the WebView stays on its
        // current page.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算滑动距离
     *
     * @param disY
     */
    private void calculateMoveDistance(float disY) {
        // Movement within the system touch slop is ignored. A drag upward (negative disY) hides
        // both bars and a drag downward shows them. Only isTopHide is checked, because showTools,
        // hideTools and a single tap always set both flags together.
        if (Math.abs(disY) > viewSlop) {
            isUpSlide = disY < 0;
            if (isUpSlide && !isTopHide) {
                hideTools();
            } else if (!isUpSlide && isTopHide) {
                showTools();
            }
        }
    }

    /**
     * Shows both bars and clears both flags together, which the single-flag check in
     * calculateMoveDistance relies on.
     */
    private void showTools() {
        showBottom(fl_bottom);
        showTop(ll_top);
        isTopHide = false;
        isBottomHide = false;
    }

    /**
     * Hides both bars and sets both flags together.
     */
    private void hideTools() {
        hideTop(ll_top);
        hideBottom(fl_bottom);
        isTopHide = true;
        isBottomHide = true;
    }

    /**
     * 底部视图显示动画
     *
     * @param view
     */
    public void showBottom(final View view) {
        // The guard reads fl_bottom's visibility, not that of the view passed in. The animator is
        // built once, from the view's position on the first call, and later calls replay the same
        // values. For example, if hideBottom ran first with the bar at y=1800 and height 120
        // (animating 1800 to 1920), this call builds 1920 to 1800.
        if (fl_bottom.getVisibility() != View.GONE) {
            if (showBottomAnim == null) {
                showBottomAnim = ObjectAnimator.ofFloat(view, "y", view.getY(), view.getY() - view.getHeight());
                showBottomAnim.setDuration(TIME_ANIMATION);
            }
            showBottomAnim.start();
        }

    }

    /**
     * 底部视图隐藏动画
     *
     * @param view
     */
    public void hideBottom(final View view) {
        // Slides the bar down by its own height. The start and end values are fixed when the
        // animator is first built; for a bar at y=1800 with height 120, that is 1800 to 1920 on
        // every later call.
        if (fl_bottom.getVisibility() != View.GONE) {
            if (hideBottomAnim == null) {
                hideBottomAnim = ObjectAnimator.ofFloat(view, "y", view.getY(), view.getY() + view.getHeight());
                hideBottomAnim.setDuration(TIME_ANIMATION);
            }
            hideBottomAnim.start();
        }
    }

    /**
     * 上部视图显示动画
     *
     * @param view
     */
    public void showTop(final View view) {
        // The guard reads ll_top's visibility. The animator moves the bar down by its height from
        // where it was on the first call. After hideTop has moved a 150 px bar from 0 to -150, the
        // values become -150 to 0.
        if (ll_top.getVisibility() != View.GONE) {
            if (showTopAnim == null) {
                showTopAnim = ObjectAnimator.ofFloat(view, "y", view.getY(), view.getY() + view.getHeight());
                showTopAnim.setDuration(TIME_ANIMATION);
            }
            showTopAnim.start();
        }
    }

    /**
     * 上部视图隐藏动画
     *
     * @param view
     */
    public void hideTop(final View view) {
        // Slides the bar up to y = -height, just above the top edge, so it is fully out of view.
        // The start position is fixed the first time this animator is built.
        if (ll_top.getVisibility() != View.GONE) {
            if (hideTopAnim == null) {
                hideTopAnim = ObjectAnimator.ofFloat(view, "y", view.getY(), -view.getHeight());
                hideTopAnim.setDuration(TIME_ANIMATION);
            }
            hideTopAnim.start();
        }
    }

    /**
     * Both bars fade from half to full opacity over 2 seconds. Only the top bar's fade carries
     * animatorListener, so the WebView shifts down once, when that fade ends.
     */
    private void startAlpha() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(ll_top, "alpha", 0.5f, 1);
        anim.setDuration(2000);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(fl_bottom, "alpha", 0.5f, 1f);
        anim2.setDuration(2000);
        anim.addListener(animatorListener);
        anim2.start();
        anim.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it moves back through the WebView's history before leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            actionReturnPreviousPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 喜欢
     */
    private void actionLiked() {
        // A logged-out user is sent to the login screen and nothing changes. Otherwise the like is
        // toggled locally at once, and the server call follows.
        if (!AppContext.getInstance().isLogined()) {
            InfoQUtil.actionLoginHomeActivity(DailyDetailsActivity.this);
        } else {
            // Only a Liked value of exactly "0" counts as not liked. Any other value, null
            // included, takes the unlike branch.
            if (StringUtils.equals("0", technicalArticleInfo.getLiked())) {
                technicalArticleInfo.setLiked("1");
                ibtn_heart.setSelected(true);
                invisToVis.start();
                // Example: Likes "5" becomes "6" before the request is sent.
                technicalArticleInfo.setLikes((InfoQUtil.getInteger(technicalArticleInfo.getLikes()) + 1) + "");
                InfoQUtil.postLiked(technicalArticleInfo.getId(), technicalArticleInfo.getIndex(), this);
            } else {
                technicalArticleInfo.setLiked("0");
                ibtn_heart.setSelected(false);
                int likes = InfoQUtil.getInteger(technicalArticleInfo.getLikes());
                // The count is lowered only while it is above zero, so it never goes negative.
                if (likes > 0)
                    technicalArticleInfo.setLikes((likes - 1) + "");
                InfoQUtil.deleteLiked(technicalArticleInfo.getId(), technicalArticleInfo.getIndex(), this);
            }
            // The change is broadcast and redrawn right away, without waiting for the request. A
            // request failure only shows a toast and does not roll back the local change.
            InfoQUtil.postLikedAndCollectionEvent(getLikedEvent());
            setDailyDetails(technicalArticleInfo);
        }
    }

    /**
     * 收藏
     */
    private void actionCollection() {
        if (!AppContext.getInstance().isLogined()) {
            InfoQUtil.actionLoginHomeActivity(DailyDetailsActivity.this);
        } else {
            // The reverse of actionLiked: only a Starred value of exactly "1" counts as starred.
            // Any other value takes the star branch, which raises the count and plays the grow
            // animation.
            if (StringUtils.equals(technicalArticleInfo.getStarred(), "1")) {
                technicalArticleInfo.setStarred("0");
                ibtn_collection.setSelected(false);
                int stars = InfoQUtil.getInteger(technicalArticleInfo.getStars());
                // Example: Stars "3" becomes "2"; a count of "0" is left unchanged.
                if (stars > 0)
                    technicalArticleInfo.setStars((stars - 1) + "");

                InfoQUtil.deleteCollection(technicalArticleInfo.getId(), technicalArticleInfo.getIndex(), this);
            } else {
                technicalArticleInfo.setStarred("1");
                ibtn_collection.setSelected(true);
                invisToVisCollection.start();
                technicalArticleInfo.setStars((InfoQUtil.getInteger(technicalArticleInfo.getStars()) + 1) + "");
                InfoQUtil.postCollection(technicalArticleInfo.getId(), technicalArticleInfo.getIndex(), this);
            }
            InfoQUtil.postLikedAndCollectionEvent(getLikedEvent());
            setDailyDetails(technicalArticleInfo);
        }
    }




    @Override
    public void shareWechatmoments() {
        share(LoginAndShare.WECHATMOMENT);

    }

    @Override
    public void shareWechat() {
        share(LoginAndShare.WECHAT);
    }

    @Override
    public void shareSina() {
        share(LoginAndShare.SINA);
    }

    @Override
    public void shareCopy() {
        share(LoginAndShare.COPY);
    }

    private void share(LoginAndShare loginAndShare) {
        // With no network connection, only a toast is shown and the dialog stays open.
        if (!NetworkUtils.isNetworkConnected(this)) {
            UIHelper.toastMessage(this, "网络好像有问题哦～");
        } else {
            content = technicalArticleInfo.getTitle();
            if (loginAndShare == LoginAndShare.COPY) {//复制
                // Copies the article URL, not its title, to the clipboard.
                clipboard.setText(technicalArticleInfo.getUrl());
                UIHelper.toastMessage(getBaseContext(), "复制成功");
                shareDialog.cancel();
            } else if (loginAndShare == LoginAndShare.SINA) {//新浪
                InfoQUtil.weiboShare(getBaseContext(), technicalArticleInfo.getUrl(), content);
                shareDialog.cancel();
            } else if (loginAndShare == LoginAndShare.WECHAT && InfoQUtil.isWechatPackages(this)) {//微信好友
                InfoQUtil.weChatShare(getBaseContext(), technicalArticleInfo.getUrl(), content);
                shareDialog.cancel();
            } else if (loginAndShare == LoginAndShare.WECHATMOMENT && InfoQUtil.isWechatPackages(this)) {//微信朋友圈
                InfoQUtil.momentShare(getBaseContext(), technicalArticleInfo.getUrl(), content);
                shareDialog.cancel();
            } else {
                UIHelper.toastMessage(this, "请先安装微信！");
            }
        }
    }

    @Override
    public void deleteLikedOnSuccess(int index) {

    }

    @Override
    public void deleteLikedOnFailure(int index, HttpError httpError) {
        UIHelper.toastMessage(this, httpError.getMessage());
    }

    @Override
    public void likedOnSuccess(int index) {

    }

    @Override
    public void likedOnFailure(int index, HttpError httpError) {
        UIHelper.toastMessage(this, "点赞失败:" + httpError.getMessage());
    }

    @Override
    public void collectionOnSuccess(String id) {

    }

    @Override
    public void collectionOnFailure(String id, HttpError httpError) {
        UIHelper.toastMessage(this, "收藏失败:" + httpError.getMessage());
    }

    @Override
    public void collectionOnFinish() {

    }

    @Override
    public void deleteCollectionOnSuccess(String id) {
        // Only a successful unstar posts a CollectionEvent, carrying false and the article id. A
        // successful star posts nothing here.
        EventHub.post(new CollectionEvent(false, id));
    }

    @Override
    public void deleteCollectionOnFailure(String id, HttpError httpError) {
        UIHelper.toastMessage(this, "删除收藏失败:" + httpError.getMessage());
    }


    /**
     * The event wraps the live article object, so subscribers receive the updated liked and
     * starred flags and counts.
     */
    private LikedAndCollectionEvent getLikedEvent() {
        return new LikedAndCollectionEvent(technicalArticleInfo);
    }

    private void getDailyData() {
        // Fetches fresh article details by id. On success the response is converted to
        // DailyDataDTO and passed to handlerData.
        ArticleModule.getDailyDetailsData(technicalArticleInfo.getId(), new InfoQHttpsListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                DailyDataDTO dailyDataDTO = response.convert(DailyDataDTO.class);
                handlerData(dailyDataDTO);
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The fetched article replaces the current one. Index and page are copied over from the old
     * object so later like, star and broadcast calls still use the caller's list position. A null
     * DTO leaves everything unchanged.
     */
    private void handlerData(DailyDataDTO dailyDataDTO) {
        if (dailyDataDTO != null) {
            int index = technicalArticleInfo.getIndex();
            Page page = technicalArticleInfo.getPage();
            technicalArticleInfo = dailyDataDTO.getData().getArticle();
            technicalArticleInfo.setIndex(index);
            technicalArticleInfo.setPage(page);
            setDailyDetails(technicalArticleInfo);
            InfoQUtil.postLikedAndCollectionEvent(getLikedEvent());
        }
    }

    /**
     * 登陆返回
     *
     * @param loginEvent
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // Refetches the article after a login so the like and star state reflects the new user.
        getDailyData();
    }

    @Override
    public void onProgress(int newProgress) {
        // The progress bar is made visible again on the first progress update of each load, after
        // onProgressFinish has hidden it.
        if (pr_progress.getVisibility() == View.GONE) {
            pr_progress.setVisibility(View.VISIBLE);
        }
        pr_progress.setProgress(newProgress);
    }

    @Override
    public void onProgressFinish() {
        // Fills the bar to 100, then hides it 500 ms later on the Tasks handler so the full bar
        // shows briefly.
        pr_progress.setProgress(100);
        Tasks.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pr_progress.setVisibility(View.GONE);
            }
        }, 500);

    }
    @Override
    protected void onDestroy() {
        // Passing true clears the WebView's disk cache as well as its memory cache before the
        // activity is torn down.
        wv_html.clearCache(true);
        super.onDestroy();

    }
}
