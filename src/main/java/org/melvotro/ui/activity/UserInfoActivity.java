/*
 * Shows one user's profile header and a paged list of their shared articles. The user arrives as a
 * serializable intent extra. initData fills the header, starts the loading indicator, shows any
 * cached first page for that user id, then reloads from the network. articleId works as a paging
 * cursor: "0" asks for the first page, and after each page it holds the id of the last loaded
 * article for onLoadMore to continue from. Login events force a reload from the first page, and
 * like or collection events are applied to the loaded list through ExecutorServiceUtil.
 */
package org.melvotro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.core.image.GImageLoader;
import io.ganguo.library.ui.extend.BaseSwipeBackActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.gson.GsonUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.TechnicalArticleDTO;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.entity.UserInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.adapter.adapter.ListAnimationAdapter;
import org.melvotro.ui.adapter.adapter.UserInfoAdapter;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.LikedAndCollectionEvent;
import org.melvotro.ui.event.LoginEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.ExecutorServiceUtil;
import org.melvotro.util.InfoQUtil;

import ui.SwipeRefreshView;

/**
 * Pull-to-refresh and load-more both end in getShareData; they differ only in whether articleId is
 * reset first.
 */
public class UserInfoActivity extends BaseSwipeBackActivity implements SwipeRefreshView.OnRefreshListener {

    private Logger logger = LoggerFactory.getLogger(UserInfoActivity.class);
    private SwipeRefreshView srv_user_info;
    private ListView lv_user_info;

    // 适配
    private ListAnimationAdapter listAnimationAdapter;
    private UserInfoAdapter userInfoAdapter;
    /**
     * The adapter is given this list, so it is changed in place and the adapter is notified rather
     * than replaced.
     */
    private List<TechnicalArticleInfo> userInfoList = new ArrayList<>();


    private UserInfo userInfo;
    /**
     * "0" means the first page; any other value is the id of the last article in userInfoList.
     */
    private String articleId = "0";

    private CircleImageView item_iv_user_photo;
    private TextView item_tv_user_name;
    private TextView item_tv_user_share_num;
    private FrameLayout item_fl_big_v;
    private TextView item_tv_user_Introduction;


    // 缓存名字
    private String USER_CACHE_DATA;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_user_info);
        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        srv_user_info = (SwipeRefreshView) findViewById(R.id.srv_user_info);
        lv_user_info = (ListView) findViewById(R.id.lv_user_info);
        srv_user_info.setColorSchemeColors(getResources().getColor(R.color.tv_orange));

        userInfoAdapter = new UserInfoAdapter(this, userInfoList, Page.USERINFO);
        // The header is added before setAdapter, because ListView on older Android versions
        // rejects addHeaderView once an adapter is set. The animation adapter wraps
        // userInfoAdapter, and changes are announced on the inner one.
        initHeaderView();
        listAnimationAdapter = new ListAnimationAdapter(userInfoAdapter);
        listAnimationAdapter.setAbsListView(lv_user_info);
        lv_user_info.setAdapter(listAnimationAdapter);
    }

    @Override
    protected void initListener() {
        srv_user_info.setOnRefreshListener(this);
    }

    @Override
    protected void initData() throws Exception {
        // The extra may be absent. The header, cache and refresh steps each check userInfo for
        // null before using it.
        this.userInfo = (UserInfo) this.getIntent().getSerializableExtra(Constants.INTENT_USER_INFO_DATA);
        // The list is still empty at this point, so the share count first reads zero until a page
        // supplies the server total.
        initHeaderData();
        setRefreshLoading();// 展示Loading
        handlerCacheData(); // 加载数据
    }

    /**
     * 处理缓存数据
     */
    private void handlerCacheData() {
        if (userInfo == null) {
            logger.e("userInfo不能为空");
            InfoQUtil.closeLoading(srv_user_info);
            return;
        }
        // For a user with id 42, the key is USER_INFO_CACHE_DATA followed by "42".
        USER_CACHE_DATA = Constants.USER_INFO_CACHE_DATA + userInfo.getId();
        String shareCache = InfoQUtil.getGCache(USER_CACHE_DATA);
        if (StringUtils.isNotEmpty(shareCache)) {
            // 处理缓存数据
            TechnicalArticleDTO technicalArticleDTO = GsonUtils.fromJson(shareCache, TechnicalArticleDTO.class);
            // articleId is still "0" here, so the cached page goes through the first-page branch:
            // it clears the list and writes itself back to the cache. onRefresh then replaces it
            // with fresh data.
            handlerShareData(technicalArticleDTO);
        }
        onRefresh(); // 等待刷新获取数据
    }

    /**
     * 初始化Loading
     */
    private void setRefreshLoading() {
        InfoQUtil.showLoadingLater(srv_user_info, 500);
    }

    private void initHeaderView() {
        View header = getLayoutInflater().inflate(R.layout.item_user_info_header, null);
        item_iv_user_photo = (CircleImageView) header.findViewById(R.id.item_like_user_photo);
        item_tv_user_name = (TextView) header.findViewById(R.id.item_tv_user_name);
        item_tv_user_share_num = (TextView) header.findViewById(R.id.item_tv_user_share_num);
        item_fl_big_v = (FrameLayout) header.findViewById(R.id.item_fl_big_v);
        item_tv_user_Introduction = (TextView) header.findViewById(R.id.item_tv_user_Introduction);
        lv_user_info.addHeaderView(header);
    }

    private void initHeaderData() {
        if (userInfo != null) {
            if (StringUtils.isNotEmpty(userInfo.getAvatar())) {
                GImageLoader.getInstance().displayImage(userInfo.getAvatar(), item_iv_user_photo);
            }
            if (StringUtils.isNotEmpty(userInfo.getUsername())) {
                item_tv_user_name.setText(userInfo.getUsername());
            } else {
                // A missing name shows a fixed placeholder instead of an empty label.
                item_tv_user_name.setText("未填写");
            }

            item_tv_user_share_num.setText("所有分享（" + userInfoList.size() + "）");
            item_tv_user_Introduction.setText(userInfo.getIntrod());

            // Only the identity "vip" shows the badge frame; any other value, including null,
            // hides it.
            if (StringUtils.equals("vip", userInfo.getIdentity())) {
                item_fl_big_v.setVisibility(View.VISIBLE);
            } else {
                item_fl_big_v.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onLoadMore() {
        getShareData();
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes the next response clear the list instead of appending to it.
        articleId = "0";
        if (userInfo != null) {
            getShareData();
        } else {
            // With no user there is nothing to load, so only the refresh indicator is stopped.
            srv_user_info.onRefreshComplete();
        }
    }

    /**
     * 获取分享数据
     */
    private void getShareData() {
        ArticleModule.getUserShare(userInfo.getId(), articleId, new InfoQHttpsListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                TechnicalArticleDTO technicalArticleDTO = response.convert(TechnicalArticleDTO.class);
                handlerShareData(technicalArticleDTO);
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                // This runs after both success and failure, so the indicator closes whatever the
                // outcome.
                InfoQUtil.closeLoading(srv_user_info);
                super.onFinish();
            }
        });
    }

    /**
     * 处理所有分享数据
     */
    private void handlerShareData(TechnicalArticleDTO technicalArticleDTO) {
        // A null or empty page leaves the list, the cursor and the cache unchanged.
        if (technicalArticleDTO != null && technicalArticleDTO.getData().getArticles().size() > 0) {
            if (StringUtils.equals("0", articleId)) {
                userInfoList.clear();
                // The cache holds the first page, the user's newest shares.
                InfoQUtil.putGCache(USER_CACHE_DATA, GsonUtils.toJson(technicalArticleDTO)); // 缓存分享信息
            }
            // The count shows the server's total, not how many articles have been loaded so far.
            item_tv_user_share_num.setText("所有分享（" + technicalArticleDTO.getData().getTotal() + "）");
            userInfoList.addAll(technicalArticleDTO.getData().getArticles());
            // The cursor moves to the last article: if a page ends with id "57", the next load
            // asks for articles after "57".
            articleId = userInfoList.get(userInfoList.size() - 1).getId();
            userInfoAdapter.notifyDataSetChanged();
        }
    }


    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // Login state has changed, so the indicator is shown again and the list is reloaded from
        // the first page.
        setRefreshLoading();// 展示Loading
        onRefresh();
    }

    /**
     * 收藏和点赞
     */
    @Subscribe
    public void onLikedAndCollectionEvent(LikedAndCollectionEvent event) {
        if (event != null && event.getTechnicalArticleInfo() != null) {
            TechnicalArticleInfo technicalArticleInfo = event.getTechnicalArticleInfo();
            // The adapter and the backing list are passed together, so the event's article can be
            // matched within the loaded articles.
            ExecutorServiceUtil.getInstance().processTechnicalArticleData(userInfoAdapter, userInfoList, technicalArticleInfo);
        }
    }


}
