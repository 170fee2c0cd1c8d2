/*
 * Shows the newest-articles tab in a pull-to-refresh list, loaded first from a JSON cache and then
 * from the server. initData shows the spinner, applies any cached DTO and calls onRefresh, which
 * resets the articleId cursor to "0" and requests the first page; onLoadMore requests the page
 * after the last shown article. handlerNewestData receives each parsed page, clearing the list and
 * rewriting the cache only for a first page. Bus events keep the list current: likes and
 * collections, a login that reloads, a newly posted article inserted at the top, and deletions
 * that also prune the cache.
 */
package org.melvotro.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseFragment;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.Tasks;
import io.ganguo.library.util.gson.GsonUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.TechnicalArticleDTO;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.activity.PushUrlActivity;
import org.melvotro.ui.activity.SearchActivity;
import org.melvotro.ui.adapter.adapter.ListAnimationAdapter;
import org.melvotro.ui.adapter.adapter.TechnicalArticleAdapter;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.DeleteArticleEvent;
import org.melvotro.ui.event.LikedAndCollectionEvent;
import org.melvotro.ui.event.LoginEvent;
import org.melvotro.ui.event.PostArticleDataEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.ExecutorServiceUtil;
import org.melvotro.util.InfoQUtil;

import ui.SwipeRefreshView;

/**
 * Implements SwipeRefreshView.OnRefreshListener, whose onRefresh and onLoadMore drive the two
 * kinds of request.
 */
public class FragmentNewest extends BaseFragment implements
        SwipeRefreshView.OnRefreshListener {
    private ListView lv_newest;
    private ImageButton ibtn_add;
    private ImageButton ibtn_search;
    private TechnicalArticleAdapter technicalArticleAdapter;
    private Logger logger = LoggerFactory.getLogger(FragmentNewest.class);
    private SwipeRefreshView srv_newest;
    private ListAnimationAdapter newestAnimation;
    /**
     * Backing list given to the adapter; each change made here is followed by notifyDataSetChanged
     * or passes the adapter to the helper that changes it.
     */
    private List<TechnicalArticleInfo> technicalArticleInfoList = new ArrayList<TechnicalArticleInfo>();
    /**
     * Paging cursor: "0" marks the next response as a first page; otherwise it is the last shown
     * article's id, used to ask for the following page.
     */
    private String articleId = "0";

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_newest;
    }

    @Override
    protected void initView() {
        // Uses getView(), so this runs only after the layout from getLayoutResourceId has been
        // inflated.
        srv_newest = (SwipeRefreshView) getView().findViewById(R.id.srv_newest);
        srv_newest.setColorSchemeColors(getResources().getColor(R.color.tv_orange));
        lv_newest = (ListView) getView().findViewById(R.id.lv_newest);
        ibtn_add = (ImageButton) getView().findViewById(R.id.ibtn_add);
        ibtn_search = (ImageButton) getView().findViewById(R.id.ibtn_search);
        technicalArticleAdapter = new TechnicalArticleAdapter(technicalArticleInfoList, getActivity(), Page.NEWNST);
        lv_newest.setAdapter(technicalArticleAdapter);
        newestAnimation = new ListAnimationAdapter(technicalArticleAdapter);
        newestAnimation.setAbsListView(lv_newest);
        // The ListView keeps the adapter set last, the animation wrapper around
        // technicalArticleAdapter, which still supplies the rows.
        lv_newest.setAdapter(newestAnimation);
    }

    @Override
    protected void initListener() {
        srv_newest.setOnRefreshListener(this);
        ibtn_add.setOnClickListener(onSingleClickListener);
        ibtn_search.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        // The spinner is requested before the cache and network load, and closeLoading in the
        // request's onFinish hides it.
        setRefreshLoading();
        handlerCacheData();
    }

    /**
     * The cached page is shown before the network reply arrives; onRefresh is called either way,
     * so a fresh first page always follows.
     */
    private void handlerCacheData() {
        String newestCache = InfoQUtil.getGCache(Constants.NEWEST_CACHE_DATA);
        if (StringUtils.isNotEmpty(newestCache)) {
            TechnicalArticleDTO dto = GsonUtils.fromJson(newestCache, TechnicalArticleDTO.class);
            handlerNewestData(dto);
        }
        onRefresh();
    }

    private void setRefreshLoading() {
        InfoQUtil.showLoadingLater(srv_newest, 500);
    }

    private void addNewestData() {
        // The current cursor decides the request: "0" fetches the first page, any other value the
        // page after that article.
        ArticleModule.getNewestArticle(articleId, new InfoQHttpsListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                TechnicalArticleDTO dto = response.convert(TechnicalArticleDTO.class);
                handlerNewestData(dto);
            }

            @Override
            public void onFailure(HttpError error) {
                logger.d("请求数据失败:" + error.toString());
                // The super call keeps the base listener's own failure handling after the log
                // line.
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                // Closes both the delayed spinner and the one a swipe gesture shows.
                InfoQUtil.closeLoading(srv_newest);
                super.onFinish();
            }
        });
    }

    /**
     * Nothing changes for a null DTO or an empty page. Only a non-empty first page overwrites the
     * cache, so a load-more leaves it holding the newest articles.
     */
    private void handlerNewestData(TechnicalArticleDTO dto) {
        // Example: cursor "0" and a page of 8 articles clears the list, caches this DTO, adds the
        // 8 and sets the cursor to the 8th id; a load-more page of 8 then grows the list to 16 and
        // moves the cursor to the 16th id, leaving the cache alone.
        if (dto != null && dto.getData().getArticles().size() > 0) {
            if (StringUtils.equals("0", articleId)) {
                technicalArticleInfoList.clear();
                InfoQUtil.putGCache(Constants.NEWEST_CACHE_DATA, GsonUtils.toJson(dto));
            }
            technicalArticleInfoList.addAll(dto.getData().getArticles());
            // Taken from the list's final element, so the cursor always matches the bottom of what
            // is shown.
            articleId = technicalArticleInfoList.get(technicalArticleInfoList.size() - 1).getId();
            technicalArticleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        addNewestData();
    }

    @Override
    public void onRefresh() {
        // Resetting first makes the coming response replace the list and the cache instead of
        // being appended.
        articleId = "0";
        addNewestData();
    }

    /**
     * One listener serves both buttons and picks the action by view id; clicks from other ids are
     * ignored.
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_search:
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom,
                            R.anim.abc_slide_out_top);
                    break;
                case R.id.ibtn_add:
                    actionPublishArticleActivity();
                    break;
            }
        }
    };

    private void actionPublishArticleActivity() {
        // Without a login the publishing screen is not opened; the login screen is opened instead.
        if (!AppContext.getInstance().isLogined()) {
            InfoQUtil.actionLoginHomeActivity(getActivity());
        } else {
            startActivity(new Intent(getActivity(), PushUrlActivity.class));
            getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom,
                    R.anim.abc_slide_out_top);
        }
    }

    @Subscribe
    public void onLikedAndCollectionEvent(LikedAndCollectionEvent event) {
        if (event != null && event.getTechnicalArticleInfo() != null) {
            TechnicalArticleInfo technicalArticleInfo = event.getTechnicalArticleInfo();
            // Page.NEWNST marks an article shown in this tab, updated in place; articles from
            // other tabs go to ExecutorServiceUtil with this tab's list and adapter.
            if (technicalArticleInfo.getPage() == Page.NEWNST) {
                InfoQUtil.updateTechnicalArticle(technicalArticleInfoList, technicalArticleAdapter, technicalArticleInfo);
            } else {
                ExecutorServiceUtil.getInstance().processTechnicalArticleData(technicalArticleAdapter, technicalArticleInfoList, technicalArticleInfo);
            }
        }
    }


    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // Repeats the startup sequence: spinner, cache, then a first-page request.
        initData();
    }

    @Subscribe
    public void onPostArticleDataEvent(PostArticleDataEvent event) {
        // The article is added only while the cursor is not "0", that is once a non-empty page has
        // been handled and no refresh has reset it since, and only when the event carries an
        // article.
        if (!StringUtils.equals(articleId, "0") && event.getTechnicalArticleInfo() != null) {
            if (technicalArticleInfoList.size() > 0) {
                // A non-empty list gets the article at index 0 so it appears first; an empty list
                // simply receives it as its only item.
                technicalArticleInfoList.add(0, event.getTechnicalArticleInfo());
            } else {
                technicalArticleInfoList.add(event.getTechnicalArticleInfo());
            }
            technicalArticleAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void OnDeleteArticleEvent(final DeleteArticleEvent deleteArticleEvent) {
        // The search runs on the UI thread, where the list changes, and the removal is posted to
        // the main handler. It removes the article found, wherever the list has moved it by then.
        Tasks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String id = deleteArticleEvent.getArticleId();
                // The size is captured once in j and the loop stops at the first matching id, so
                // at most one article is removed per event.
                for (int i = 0, j = technicalArticleInfoList.size(); i < j; i++) {
                    if (StringUtils.equals(technicalArticleInfoList.get(i).getId(), id)) {
                        final TechnicalArticleInfo article = technicalArticleInfoList.get(i);
                        Tasks.handler().post(new Runnable() {
                            @Override
                            public void run() {
                                technicalArticleInfoList.remove(article);
                                technicalArticleAdapter.notifyDataSetChanged();
                                // Now that the article is gone from the list, rewrites the cached DTO with
                                // the list as its articles and keeps its other fields.
                                String data = InfoQUtil.getGCache(Constants.NEWEST_CACHE_DATA);
                                if (StringUtils.isNotEmpty(data)) {
                                    TechnicalArticleDTO dto = GsonUtils.fromJson(data, TechnicalArticleDTO.class);
                                    // Copying the whole list in means the cache ends up holding
                                    // every article on screen, load-more pages included, minus the
                                    // deleted one.
                                    dto.getData().getArticles().clear();
                                    dto.getData().getArticles().addAll(technicalArticleInfoList);
                                    InfoQUtil.putGCache(Constants.NEWEST_CACHE_DATA, GsonUtils.toJson(dto));
                                }
                            }
                        });
                        break;
                    }
                }

            }
        });
    }


}
