/*
 * Shows the logged-in user's system messages in a pull-to-refresh list with load-more paging. At
 * start-up it shows this user's cached first page, then requests fresh data. Each response passes
 * through handlerSystemMessage, which replaces or appends rows depending on the notificationId
 * cursor, then moves the cursor to the last row's id. A first-page response is applied even when
 * it is empty, so it can clear both the list and the cache.
 */
package org.melvotro.ui.activity.message;

import android.widget.ListView;

import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseSwipeBackActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.CollectionUtils;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.gson.GsonUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.SystemMessageDTO;
import org.melvotro.entity.SystemMessageInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.adapter.adapter.ListAnimationAdapter;
import org.melvotro.ui.adapter.adapter.SystemMessageAdapter;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

import ui.SwipeRefreshView;

/**
 * 系统消息
 */

public class SystemMessageActivity extends BaseSwipeBackActivity implements SwipeRefreshView.OnRefreshListener {

    private Logger logger = LoggerFactory.getLogger(SystemMessageActivity.class);

    private SwipeRefreshView srv_system_message;
    private ListView lv_system_message;
    private ListAnimationAdapter listAnimationAdapter;
    private SystemMessageAdapter systemMessageAdapter;
    private List<SystemMessageInfo> systemMessageInfoList = new ArrayList<>();
    /**
     * Paging cursor: "0" requests the first page, otherwise it holds the id of the last loaded
     * message.
     */
    private String notificationId = "0";
    /**
     * Per-user cache key, set in initData.
     */
    private String SYSTEM_MESSAGE_DATA;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_system_message);
        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        srv_system_message = (SwipeRefreshView) findViewById(R.id.srv_system_message);
        lv_system_message = (ListView) findViewById(R.id.lv_system_message);
        srv_system_message.setColorSchemeColors(getResources().getColor(R.color.tv_orange));
        systemMessageAdapter = new SystemMessageAdapter(systemMessageInfoList, this);
        listAnimationAdapter = new ListAnimationAdapter(systemMessageAdapter);
        listAnimationAdapter.setAbsListView(lv_system_message);
        lv_system_message.setAdapter(listAnimationAdapter);
    }

    @Override
    protected void initListener() {
        srv_system_message.setOnRefreshListener(this);
    }

    @Override
    protected void initData() throws Exception {
        // Requires a logged-in user, whose id makes the cache key unique to that account.
        SYSTEM_MESSAGE_DATA = Constants.USER_SYSTEM_MESSAGE_CACHE_DATA + AppContext.getInstance().getLoginUser().getId();
        handlerCacheData();
        // View.post defers turning the spinner on until the view's message queue runs it, after
        // this method has returned.
        srv_system_message.post(new Runnable() {
            @Override
            public void run() {
                srv_system_message.setRefreshing(true);
            }
        });
    }

    /**
     * 处理缓存数据
     */
    private void handlerCacheData() {
        String systemData = InfoQUtil.getGCache(SYSTEM_MESSAGE_DATA);
        if (StringUtils.isNotEmpty(systemData)) {
            SystemMessageDTO dto = GsonUtils.fromJson(systemData, SystemMessageDTO.class);
            handlerSystemMessage(dto);
        }
        // Always requests fresh data, whether or not a cache entry was found.
        onRefresh();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        getSystemMessage();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // The reset cursor makes the response replace the list and rewrite the cache.
        notificationId = "0";
        getSystemMessage();
    }

    /**
     * 网络请求系统消息
     */
    private void getSystemMessage() {
        // Refresh and load-more both use this request; only notificationId differs.
        ArticleModule.getSystemMessage(notificationId, new InfoQHttpsListener() {

            @Override
            public void onSuccess(HttpResponse response) {
                SystemMessageDTO dto = response.convert(SystemMessageDTO.class);
                handlerSystemMessage(dto);
            }

            @Override
            public void onFinish() {
                // Stops the refresh spinner when the request ends.
                InfoQUtil.closeLoading(srv_system_message);
            }
        });
    }

    /**
     * 处理数据
     */
    private void handlerSystemMessage(SystemMessageDTO dto) {
        // A null dto changes nothing. getData() is assumed to be non-null whenever dto is.
        if (dto != null) {
            if (StringUtils.equals("0", notificationId)) {
                systemMessageInfoList.clear();
                // The cache is emptied first, so an empty first page leaves no stale cached data;
                // a non-empty page overwrites it just below.
                InfoQUtil.putGCache(SYSTEM_MESSAGE_DATA, "");
            }
            // Only a non-empty first page is cached, so the cache holds the newest messages.
            if (dto.getData().getNotification().size() > 0 && StringUtils.equals("0", notificationId)) {
                InfoQUtil.putGCache(SYSTEM_MESSAGE_DATA, GsonUtils.toJson(dto));
            }
            systemMessageInfoList.addAll(dto.getData().getNotification());
            // The cursor is recomputed from the whole list, so an empty page on load-more leaves
            // it at the same last id.
            notificationId = getMessageId();
            systemMessageAdapter.notifyDataSetChanged();
        }
    }

    private String getMessageId() {
        // Returns "0" for an empty list, so the next request starts again from the first page.
        // Example: rows ending with id "42" make load-more send "42", and an empty refresh leaves
        // the cursor at "0".
        return CollectionUtils.isEmpty(systemMessageInfoList) ? "0" : systemMessageInfoList.get(systemMessageInfoList.size() - 1).getId();
    }
}
