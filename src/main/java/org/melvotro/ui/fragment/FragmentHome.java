/*
 * Shows the home tab's recommended articles in a pull-to-refresh list. It fills the list from a
 * JSON cache first and then from the server. initData shows the spinner, parses any cached DTO
 * into the list and calls onRefresh, which resets the articleId cursor to "0" and asks for the
 * first page; onLoadMore asks for the page after the last shown article. Each successful response
 * goes through handlerRecommendData, which clears the list and rewrites the cache only for a first
 * page. Bus events then patch the same list: liked or collected articles, a login that reloads
 * everything, and deletions that also prune the cache.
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
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.ExecutorServiceUtil;
import org.melvotro.util.InfoQUtil;

import ui.SwipeRefreshView;

/**
 * Implements SwipeRefreshView.OnRefreshListener, which supplies both callbacks used here:
 * onRefresh for a pull from the top and onLoadMore for the next page.
 */
public class FragmentHome extends BaseFragment implements
        SwipeRefreshView.OnRefreshListener {

    private ListView lv_home;
    private TechnicalArticleAdapter technicalArticleAdapter;
    private ListAnimationAdapter homeAnimation;
    private Logger logger = LoggerFactory.getLogger(FragmentHome.class);

    private ImageButton ibtn_add;
    private ImageButton ibtn_search;
    private SwipeRefreshView srv_home;
    /**
     * Paging cursor: "0" means the next response is a first page, any other value is the id of the
     * last article in the list, sent to the server to get the page after it.
     */
    private String articleId = "0";
    /**
     * Backing list handed to the adapter; each place that changes it then calls
     * notifyDataSetChanged or passes the adapter along with it.
     */
    private List<TechnicalArticleInfo> technicalArticleInfoList = new ArrayList<TechnicalArticleInfo>();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        // Relies on getView(), so it only works once the fragment's view has been inflated from
        // getLayoutResourceId.
        srv_home = (SwipeRefreshView) getView().findViewById(R.id.srv_home);
        lv_home = (ListView) getView().findViewById(R.id.lv_home);
        srv_home.setColorSchemeColors(getResources().getColor(R.color.tv_orange));
        ibtn_add = (ImageButton) getView().findViewById(R.id.ibtn_add);
        ibtn_search = (ImageButton) getView().findViewById(R.id.ibtn_search);
        technicalArticleAdapter = new TechnicalArticleAdapter(technicalArticleInfoList, getActivity(), Page.HOME);
        // The animation adapter wraps the article adapter, and the ListView is given the wrapper,
        // so rows come from technicalArticleAdapter but are shown through homeAnimation.
        homeAnimation = new ListAnimationAdapter(technicalArticleAdapter);
        homeAnimation.setAbsListView(lv_home);
        lv_home.setAdapter(homeAnimation);
    }

    @Override
    protected void initListener() {
        srv_home.setOnRefreshListener(this);
        ibtn_add.setOnClickListener(onSingleClickListener);
        ibtn_search.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        // The spinner is requested before any loading starts; closeLoading in the request's
        // onFinish hides it again.
        setRefreshLoading();
        handlerCacheData();
    }

    /**
     * The cache is applied before the network call so the list shows something at once; onRefresh
     * runs whether or not a cache entry existed.
     */
    private void handlerCacheData() {
        String homeCache = InfoQUtil.getGCache(Constants.HOME_CACHE_DATA);
        if (StringUtils.isNotEmpty(homeCache)) {
            TechnicalArticleDTO dto = GsonUtils.fromJson(homeCache, TechnicalArticleDTO.class);
            handlerRecommendData(dto);
        }
        onRefresh();
    }

    private void setRefreshLoading() {
        InfoQUtil.showLoadingLater(srv_home, 500);
    }

    /**
     * Sends the current cursor, so the same method serves both a refresh ("0") and a load-more
     * (last article id).
     */
    private void addRecommendData() {
        ArticleModule.getRecommendArticle(articleId, new InfoQHttpsListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                TechnicalArticleDTO dto = response.convert(TechnicalArticleDTO.class);
                handlerRecommendData(dto);
            }

            @Override
            public void onFailure(HttpError error) {
                logger.d("请求数据失败:" + error.toString());
                // The super call keeps whatever failure handling InfoQHttpsListener provides after
                // the failure is logged.
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                // Closing here stops both the spinner from setRefreshLoading and the one shown by
                // a swipe gesture.
                InfoQUtil.closeLoading(srv_home);
                super.onFinish();
            }
        });
    }

    /**
     * A null DTO or an empty article list leaves the list, the cursor and the cache untouched.
     * Only a non-empty first page overwrites the cache, so it always holds the newest articles.
     */
    private void handlerRecommendData(TechnicalArticleDTO dto) {
        // Example: with the cursor at "0" and 10 articles returned, the list is cleared, the cache
        // is rewritten with this DTO, the 10 articles are added and the cursor becomes the 10th
        // article's id; a following load-more appends after it without touching the cache.
        if (dto != null && dto.getData().getArticles().size() > 0) {
            if (StringUtils.equals(articleId, "0")) {
                technicalArticleInfoList.clear();
                InfoQUtil.putGCache(Constants.HOME_CACHE_DATA, GsonUtils.toJson(dto));
            }
            technicalArticleInfoList.addAll(dto.getData().getArticles());
            // The cursor comes from the list's last element, so it follows whatever the list holds
            // after the append.
            articleId = technicalArticleInfoList.get(technicalArticleInfoList.size() - 1).getId();
            technicalArticleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        addRecommendData();
    }


    @Override
    public void onRefresh() {
        // Resetting first makes handlerRecommendData treat the coming response as a first page and
        // replace, not extend, the list.
        articleId = "0";
        addRecommendData();
    }


    /**
     * Both image buttons share this listener, which branches on the clicked view's id; any other
     * id does nothing.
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
        // A logged-out user is sent to the login screen instead of the publishing screen.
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
            // Articles tagged Page.HOME came from this tab and are updated in place; articles from
            // other tabs are handed, with this tab's list and adapter, to ExecutorServiceUtil.
            if (technicalArticleInfo.getPage() == Page.HOME) {
                InfoQUtil.updateTechnicalArticle(technicalArticleInfoList, technicalArticleAdapter, technicalArticleInfo);
            } else {
                ExecutorServiceUtil.getInstance().processTechnicalArticleData(technicalArticleAdapter, technicalArticleInfoList, technicalArticleInfo);
            }
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // Re-runs the full startup sequence: spinner, cached data, then a first-page request.
        initData();
    }

    @Subscribe
    public void OnDeleteArticleEvent(final DeleteArticleEvent deleteArticleEvent) {
        // The search runs on the UI thread, where the list changes. The removal is posted to the
        // main handler and removes the article found, wherever the list has moved it by then.
        Tasks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String id = deleteArticleEvent.getArticleId();
                // The size is read once into j and the loop breaks on the first match, so only the
                // first article with the deleted id is handled.
                for (int i = 0, j = technicalArticleInfoList.size(); i < j; i++) {
                    if (StringUtils.equals(technicalArticleInfoList.get(i).getId(), id)) {
                        final TechnicalArticleInfo article = technicalArticleInfoList.get(i);
                        Tasks.handler().post(new Runnable() {
                            @Override
                            public void run() {
                                technicalArticleInfoList.remove(article);
                                technicalArticleAdapter.notifyDataSetChanged();
                                // Now that the article is gone from the list, replaces the cached DTO's
                                // articles with the list and keeps the DTO's other fields.
                                String data = InfoQUtil.getGCache(Constants.HOME_CACHE_DATA);
                                if (StringUtils.isNotEmpty(data)) {
                                    TechnicalArticleDTO dto = GsonUtils.fromJson(data, TechnicalArticleDTO.class);
                                    // Because the list is copied in whole, the cache afterwards
                                    // holds every article on screen, including any pages added by
                                    // load-more.
                                    dto.getData().getArticles().clear();
                                    dto.getData().getArticles().addAll(technicalArticleInfoList);
                                    InfoQUtil.putGCache(Constants.HOME_CACHE_DATA, GsonUtils.toJson(dto));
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
