/*
 * Shows the user's like notifications in a pull-to-refresh list with cursor paging. initData
 * builds a per-user cache key, starts the loading indicator, shows any cached page at once, and
 * then calls onRefresh to fetch fresh data. onRefresh resets the cursor to "0" and onLoadMore
 * keeps it, and both go through addLikesData into handlerLikeData. That method clears the list on
 * a first-page load, appends the results and moves the cursor to the last item's id. Otto events
 * about an article's like or star state update the matching entries in place.
 */
package org.melvotro.ui.activity.message;

import android.widget.ListView;

import com.squareup.otto.Subscribe;

import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseSwipeBackActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.gson.GsonUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.LikeNotificationDTO;
import org.melvotro.entity.LikeNotificationInfo;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.adapter.adapter.LikesAdapter;
import org.melvotro.ui.adapter.adapter.ListAnimationAdapter;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.LikedAndCollectionEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

import ui.SwipeRefreshView;

/**
 * Description :个人界面-我的消息,点赞的消息
 */
public class LikesActivity extends BaseSwipeBackActivity implements SwipeRefreshView.OnRefreshListener {
    private Logger logger = LoggerFactory.getLogger(LikesActivity.class);

    private SwipeRefreshView srv_likes;

    private ListView lv_likes;

    private LikesAdapter likesAdapter;
    /**
     * This list is the adapter's backing data; it is changed in place and never replaced, so the
     * adapter always sees the same instance.
     */
    private List<LikeNotificationInfo> likesInfoList = new ArrayList<>();
    private String LIKE_CACHE_DATA;//全局缓存
    /**
     * Paging cursor: "0" asks for the first page, and any other value is the id of the last
     * notification already loaded.
     */
    private String notificationId = "0";//分页
    private ListAnimationAdapter listAnimationAdapter;//添加动画

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_likes);
        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        srv_likes = (SwipeRefreshView) findViewById(R.id.srv_likes);
        srv_likes.setColorSchemeColors(getResources().getColor(R.color.tv_orange));

        lv_likes = (ListView) findViewById(R.id.lv_likes);
        likesAdapter = new LikesAdapter(likesInfoList, LikesActivity.this, Page.LIKES);
        listAnimationAdapter = new ListAnimationAdapter(likesAdapter);
        listAnimationAdapter.setAbsListView(lv_likes);
        lv_likes.setAdapter(listAnimationAdapter);
    }

    @Override
    protected void initListener() {
        srv_likes.setOnRefreshListener(this);
    }

    @Override
    protected void initData() throws Exception {
        // The key is the shared prefix followed by the id from getLoginUser.
        LIKE_CACHE_DATA = Constants.USER_LIKES_MESSAGE_CACHE_DATA + AppContext.getInstance().getLoginUser().getId();
        setRefreshLoading();
        handlerCacheData();
    }

    /**
     * 设置进入下拉刷新
     */
    private void setRefreshLoading() {
        // 500 is passed to showLoadingLater as its delay argument.
        InfoQUtil.showLoadingLater(srv_likes, 500);
    }

    /**
     * 处理缓存数据
     */
    private void handlerCacheData() {
        String likeData = InfoQUtil.getGCache(LIKE_CACHE_DATA);
        if (StringUtils.isNotEmpty(likeData)) {
            LikeNotificationDTO dto = GsonUtils.fromJson(likeData, LikeNotificationDTO.class);
            handlerLikeData(dto);
        }
        // The cached page is only a quick first display; a network refresh always follows, and its
        // first page replaces the list.
        onRefresh();
    }

    private void addLikesData() {
        ArticleModule.getLikeNotification(notificationId, new InfoQHttpsListener() {

            @Override
            public void onSuccess(HttpResponse response) {
                LikeNotificationDTO dto = response.convert(LikeNotificationDTO.class);
                handlerLikeData(dto);
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                // Runs after success and failure alike, so the refresh indicator is always closed;
                // a failed load leaves the list and cursor unchanged.
                InfoQUtil.closeLoading(srv_likes);
                super.onFinish();
            }
        });
    }

    private void handlerLikeData(LikeNotificationDTO dto) {
        // An empty page, a null dto or a failed parse changes nothing, so the cursor stays put and
        // another load-more asks for the same page again.
        if (dto != null && dto.getData().getNotification().size() > 0) {
            // Only a first-page load clears the list; later pages are appended.
            // It also overwrites the cache, which therefore holds the newest page, not the whole
            // list.
            if (StringUtils.equals("0", notificationId)) {
                likesInfoList.clear();
                InfoQUtil.putGCache(LIKE_CACHE_DATA, GsonUtils.toJson(dto));
            }
            likesInfoList.addAll(dto.getData().getNotification());
            // Example: a page ending with the id "812" sets the cursor to "812", and the next
            // onLoadMore sends "812" to get the items after it.
            notificationId = likesInfoList.get(likesInfoList.size() - 1).getId();
            // Notifying the inner adapter is enough; listAnimationAdapter wraps it.
            likesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by SwipeRefreshView to append the next page, using the cursor left by the previous
     * load.
     */
    @Override
    public void onLoadMore() {
        addLikesData();
    }

    @Override
    public void onRefresh() {
        notificationId = "0";
        addLikesData();
    }

    /**
     * Otto delivers LikedAndCollectionEvent here while this object is registered on its bus;
     * events without article info are ignored.
     */
    @Subscribe
    public void onLikedAndCollectionEvent(LikedAndCollectionEvent event) {
        if (event != null && event.getTechnicalArticleInfo() != null) {
            TechnicalArticleInfo technicalArticleInfo = event.getTechnicalArticleInfo();
            processLikeNotificationData(technicalArticleInfo);
        }
    }

    /**
     * 同步对应文章的收藏、点赞和评论状态
     *
     * @param technicalArticleInfo 状态有变化的文章
     */
    private void processLikeNotificationData(TechnicalArticleInfo technicalArticleInfo) {
        boolean isChange = false;//判断状态是否有变化
        // Every entry with a matching article id is updated, since several notifications can refer
        // to the same article.
        for (int i = 0; i < likesInfoList.size(); i++) {
            LikeNotificationInfo likesInfo = likesInfoList.get(i);
            if (StringUtils.equals(likesInfo.getArticleId(), technicalArticleInfo.getId())) {
                likesInfo.setStarred(technicalArticleInfo.getStarred());
                likesInfo.setStars(technicalArticleInfo.getStars());
                likesInfo.setLikes(technicalArticleInfo.getLikes());
                likesInfo.setLiked(technicalArticleInfo.getLiked());
                likesInfo.setComments(technicalArticleInfo.getComments());
                isChange = true;
            }
        }
        // The adapter is refreshed once, and only if at least one entry changed, which avoids
        // redrawing for articles not in the list.
        if (isChange) {
            likesAdapter.notifyDataSetChanged();
        }
    }
}
