/*
 * Shows the logged-in user's profile header above one list that switches between three tabs: the
 * user's shared articles, their collected articles, and notification counts. initData fills the
 * header, shows any cached first pages, then fetches fresh data in a fixed chain: the share
 * request's onFinish starts the collection request once, and that request's onFinish starts the
 * notification-count request once. The two paged tabs use a cursor that holds the id of the last
 * loaded article, where "0" asks for the first page. Pull-to-refresh and load-more reuse the same
 * fetchers for the current tab. Otto event handlers keep the lists, header and caches in step with
 * actions taken on other screens.
 */
package org.melvotro.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.core.image.GImageLoader;
import io.ganguo.library.ui.extend.BaseFragment;
import io.ganguo.library.util.CollectionUtils;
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
import org.melvotro.dto.NotificationNumDTO;
import org.melvotro.dto.TechnicalArticleDTO;
import org.melvotro.dto.UserDTO;
import org.melvotro.entity.MessageUserInfo;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.entity.UserInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.module.UserModule;
import org.melvotro.ui.activity.MainActivity;
import org.melvotro.ui.activity.SettingActivity;
import org.melvotro.ui.activity.UserInfoActivity;
import org.melvotro.ui.adapter.adapter.CollectionAdapter;
import org.melvotro.ui.adapter.adapter.ListAnimationAdapter;
import org.melvotro.ui.adapter.adapter.MessageTabAdapter;
import org.melvotro.ui.adapter.adapter.ShareAdapter;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.CollectionEvent;
import org.melvotro.ui.event.DeleteArticleEvent;
import org.melvotro.ui.event.LikedAndCollectionEvent;
import org.melvotro.ui.event.LoginEvent;
import org.melvotro.ui.event.PublishEvent;
import org.melvotro.ui.event.UserEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.ExecutorServiceUtil;
import org.melvotro.util.InfoQUtil;

import ui.SwipeRefreshView;

public class FragmentUser extends BaseFragment implements SwipeRefreshView.OnRefreshListener{

    private SwipeRefreshView srv_user;
    private ListView lv_user;

    private ImageButton ibtn_hint;
    private LinearLayout ll_hint;
    private TextView tv_hint;

    private View headView;
    private ImageButton item_ibtn_setting;
    private CircleImageView item_iv_user_photo;
    private TextView item_tv_user_Introduction;
    private View item_fl_big_v;
    private TextView item_tv_user_name;
    private TextView item_tv_collection;
    private TextView item_tv_share;
    private TextView item_tv_message;

    private ShareAdapter shareAdapter;
    private ListAnimationAdapter shareAnimation;
    private CollectionAdapter collectionAdapter;
    private ListAnimationAdapter collectionAnimation;
    private MessageTabAdapter messageAdapter;

    private Logger logger = LoggerFactory.getLogger(FragmentUser.class);
    /**
     * Backing lists handed to the adapters in initView; they are cleared and refilled in place and
     * never replaced, so each adapter keeps seeing the same list object.
     */
    private List<TechnicalArticleInfo> shareUserInfoList = new ArrayList<TechnicalArticleInfo>();
    private List<TechnicalArticleInfo> collectionUserInfoList = new ArrayList<TechnicalArticleInfo>();
    private List<MessageUserInfo> messageUserInfoList = new ArrayList<MessageUserInfo>();

    /**
     * Parallel to menu: entry k of each array describes message row k, so both arrays must keep
     * the same length and order.
     */
    private int[] icon = {R.drawable.ic_message_system,
                          R.drawable.ic_message_heart,
                          R.drawable.ic_message_comment};
    private String[] menu = {"系统消息","点赞","评论"};
    /**
     * Paging cursors: "0" requests the first page, and any other value is the id of the last
     * article already in the matching list, so the next request continues after it.
     */
    private String shareArticleId = "0";
    private String collectionArticleId = "0";
    /**
     * Tab currently on screen; it stays null until the first setTabState call, so the handlers
     * that run before it skip their tab-specific adapter refresh.
     */
    private Page mTab;
    /**
     * Cache keys that include the user id, set in setUserData; they stay null while no user is
     * logged in.
     */
    private String SHARE_DATA_KEY;
    private String COLLECTION_DATA_KEY;
    private String MESSAGE_DATA_KEY;
    /**
     * One-shot flags for the startup chain, so that later share or collection fetches do not start
     * the next request again; onLoginEvent clears them to run the chain anew.
     */
    private boolean collectionHttp;
    private boolean messageHttp;
    /**
     * Last notification counts received or loaded from cache; refreshNotificationNum edits it and
     * writes it back to the cache.
     */
    private NotificationNumDTO notificationNumDTO;
    private MainActivity mainActivity;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void initView() {
        // Cast without a check, so this fragment can only be hosted by MainActivity; its dot view
        // is used in handlerNotificationNum and refreshNotificationNum.
        mainActivity = (MainActivity) getActivity();
        srv_user = (SwipeRefreshView) getView().findViewById(R.id.srv_user);
        srv_user.setColorSchemeColors(getResources().getColor(R.color.tv_orange));

        lv_user = (ListView) getView().findViewById(R.id.lv_user);

        ll_hint = (LinearLayout) getView().findViewById(R.id.ll_hint);
        tv_hint = (TextView) getView().findViewById(R.id.tv_hint);
        ibtn_hint = (ImageButton) getView().findViewById(R.id.ibtn_hint);
        shareAdapter = new ShareAdapter(getActivity(), shareUserInfoList,Page.MESSAGE_SHARE,this);
        messageAdapter = new MessageTabAdapter(this,getActivity(),messageUserInfoList);

        collectionAdapter = new CollectionAdapter(getActivity(),collectionUserInfoList,Page.MESSAGE_COLLECTION,FragmentUser.this);
        // Both animation wrappers are bound to the same ListView, and setTabState attaches only
        // one of them, or the message adapter, at a time.
        collectionAnimation = new ListAnimationAdapter(collectionAdapter);
        shareAnimation = new ListAnimationAdapter(shareAdapter);
        shareAnimation.setAbsListView(lv_user);
        collectionAnimation.setAbsListView(lv_user);
        // The header is added here, before setTabState first calls setAdapter, which older Android
        // versions require for header views.
        initHeadView();
    }

    private void initHeadView() {
        headView = View.inflate(getActivity(), R.layout.item_fragment_user_header, null);
        item_ibtn_setting = (ImageButton) headView.findViewById(R.id.item_ibtn_setting);
        item_iv_user_photo = (CircleImageView) headView.findViewById(R.id.item_like_user_photo);
        item_tv_user_Introduction = (TextView) headView.findViewById(R.id.item_tv_user_Introduction);
        item_fl_big_v = headView.findViewById(R.id.item_fl_big_v);
        item_tv_user_name = (TextView) headView.findViewById(R.id.item_tv_user_name);
        item_tv_collection = (TextView) headView.findViewById(R.id.item_tv_collection);
        item_tv_share = (TextView) headView.findViewById(R.id.item_tv_share);
        item_tv_message = (TextView) headView.findViewById(R.id.item_tv_message);
        lv_user.addHeaderView(headView);
    }

    @Override
    protected void initListener() {
        item_tv_collection.setOnClickListener(onSingleClickListener);
        item_tv_share.setOnClickListener(onSingleClickListener);
        item_tv_message.setOnClickListener(onSingleClickListener);
        item_ibtn_setting.setOnClickListener(onSingleClickListener);
        srv_user.setOnRefreshListener(this);
        item_iv_user_photo.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
       setUserData();
       // Deferred through Tasks.handler() instead of called inline, so the refresh spinner is
       // turned on after initData returns.
       setRefreshLoading();
       addMessageMenuData();
       // Must run after setUserData, which sets the cache keys this reads.
       handlerCacheData();
       setTabState(Page.MESSAGE_SHARE);
    }

    private void setRefreshLoading() {
        Tasks.handler().post(new Runnable() {
            @Override
            public void run() {
                srv_user.setRefreshing(true);
            }
        });
    }

    /**
     * Cached pages are shown at once; the cursors are then reset so that the network reply
     * replaces these lists instead of being appended after them.
     */
    private void handlerCacheData() {
        String shareData = InfoQUtil.getGCache(SHARE_DATA_KEY);
        String collection = InfoQUtil.getGCache(COLLECTION_DATA_KEY);
        String message = InfoQUtil.getGCache(MESSAGE_DATA_KEY);
        if (StringUtils.isNotEmpty(shareData)){
            TechnicalArticleDTO dto = GsonUtils.fromJson(shareData, TechnicalArticleDTO.class);
            handlerShareData(dto);
        }
        if (StringUtils.isNotEmpty(collection)){
            TechnicalArticleDTO dto = GsonUtils.fromJson(collection, TechnicalArticleDTO.class);
            handlerCollectionData(dto);
        }
        if (StringUtils.isNotEmpty(message)){
            NotificationNumDTO dto = GsonUtils.fromJson(message, NotificationNumDTO.class);
            handlerNotificationNum(dto);
        }

        // Parsing a cached page moves the cursor to its last id, for example "a9"; resetting it to
        // "0" makes the fresh first page clear the list and rewrite the cache.
        shareArticleId = "0";
        collectionArticleId = "0";
        addShareData();
    }

    /**
     * Also called from onResume and handlerUserData, so edits to the login user are shown again
     * whenever the screen returns or the profile is refetched.
     */
    private void setUserData() {
        UserInfo userInfo = AppContext.getInstance().getLoginUser();
        if (userInfo == null){
            initUserData();
        }else {
            SHARE_DATA_KEY = Constants.USER_SHARE_CACHE_DATA+userInfo.getId();
            COLLECTION_DATA_KEY = Constants.USER_COLLECTION_CACHE_DATA+userInfo.getId();
            MESSAGE_DATA_KEY = Constants.USER_MESSAGE_NUM_CACHE_DATA + userInfo.getId();
            if (StringUtils.isNotEmpty(userInfo.getUsername()))
                item_tv_user_name.setText(userInfo.getUsername());
            else
                item_tv_user_name.setText("");

            if (StringUtils.isNotEmpty(userInfo.getAvatar()))
                GImageLoader.getInstance().displayImage(userInfo.getAvatar(), item_iv_user_photo);
            else
                GImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_default_avatar, item_iv_user_photo);

            // Only the exact identity string "vip" shows the badge view; any other value,
            // including null, hides it.
            if (StringUtils.equals(userInfo.getIdentity(), "vip")){
                item_fl_big_v.setVisibility(View.VISIBLE);
            }else {
                item_fl_big_v.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(userInfo.getIntrod()))
                item_tv_user_Introduction.setText(userInfo.getIntrod());
            else
                item_tv_user_Introduction.setText("");
        }
    }

    /**
     * With no login user, the header is blanked, and the introduction text is left as it was.
     */
    private void initUserData() {
        item_tv_user_name.setText("");
        GImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_default_avatar, item_iv_user_photo);
        item_fl_big_v.setVisibility(View.GONE);
    }

    /**
     * Fetches one share page starting after shareArticleId, and on the first run chains the
     * collection fetch from onFinish.
     */
    private void addShareData(){
        ArticleModule.getShareArticle(shareArticleId, new InfoQHttpsListener() {

            @Override
            public void onSuccess(HttpResponse response) {
                TechnicalArticleDTO dto = response.convert(TechnicalArticleDTO.class);
                handlerShareData(dto);
                logger.i(response.getResponse());
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure, so the empty-state hint is updated and
                // the spinner is closed either way.
                setHint(mTab);
                InfoQUtil.closeLoading(srv_user);
                // The flag is checked and set only here, so only the first completed share request
                // starts addCollectionData.
                if (!collectionHttp){
                    addCollectionData();
                    collectionHttp = true;
                }
                super.onFinish();
            }
        });
    }

    /**
     * A null or empty page clears the list only on a first-page request (cursor "0"), meaning the
     * user now has none; an empty later page leaves the loaded list intact. Only the first page is
     * cached, not the whole list: loading page 2 leaves the cache with page 1.
     */
    private void handlerShareData(TechnicalArticleDTO dto) {
        if (dto != null && dto.getData().getArticles().size() > 0) {
            if (StringUtils.equals("0", shareArticleId)) {
                shareUserInfoList.clear();
                InfoQUtil.putGCache(SHARE_DATA_KEY,GsonUtils.toJson(dto));
            }
            shareUserInfoList.addAll(dto.getData().getArticles());
            // Example: the first page returns ids a1 to a10, so the list is cleared, the cache is
            // written and the cursor becomes "a10"; the next load-more sends "a10", and that page
            // is appended without touching the cache.
            shareArticleId = shareUserInfoList.get(shareUserInfoList.size() - 1).getId();
            if (mTab == Page.MESSAGE_SHARE)
                shareAdapter.notifyDataSetChanged();
        }else{
            if (CollectionUtils.isNotEmpty(shareUserInfoList) && StringUtils.equals("0", shareArticleId)){
                shareUserInfoList.clear();
                shareAdapter.notifyDataSetChanged();
            }
        }
    }

    private void addCollectionData() {
        ArticleModule.getCollectionArticle(collectionArticleId, new InfoQHttpsListener() {

            @Override
            public void onSuccess(HttpResponse response) {
                TechnicalArticleDTO dto = response.convert(TechnicalArticleDTO.class);
                handlerCollectionData(dto);
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                setHint(mTab);
                InfoQUtil.closeLoading(srv_user);
                if (!messageHttp){
                    messageHttp = true;
                    addNotificationNum();
                }
                super.onFinish();
            }
        });
    }

    /**
     * Same rules as handlerShareData, applied to the collection list, its cursor and
     * COLLECTION_DATA_KEY.
     */
    private void handlerCollectionData(TechnicalArticleDTO dto) {
        if (dto != null && dto.getData().getArticles().size() > 0){
            if (StringUtils.equals("0", collectionArticleId)) {
                collectionUserInfoList.clear();
                InfoQUtil.putGCache(COLLECTION_DATA_KEY,GsonUtils.toJson(dto));
            }
            collectionUserInfoList.addAll(dto.getData().getArticles());
            // The cursor becomes the id of the last collected article now in the list, and the
            // next collection request sends it.
            collectionArticleId = collectionUserInfoList.get(collectionUserInfoList.size()-1).getId();
            if (mTab == Page.MESSAGE_COLLECTION)
                collectionAdapter.notifyDataSetChanged();
        }else {
            // An empty reply clears the list only when it was a first-page request, so a user who
            // no longer has collections sees the hint.
            if (CollectionUtils.isNotEmpty(collectionUserInfoList) && StringUtils.equals("0", collectionArticleId)){
                collectionUserInfoList.clear();
                collectionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the list only while it is empty, so repeated initData calls do not add duplicate rows.
     */
    private void addMessageMenuData(){
        if (CollectionUtils.isEmpty(messageUserInfoList)){
            for (int i = 0 ; i < 8 ; i++){
                // The index wraps with i % 3, so the eight rows take templates 0,1,2,0,1,2,0,1
                // with count 0; the menu array is indexed by icon.length, so the two arrays must
                // match in length.
                messageUserInfoList.add(new MessageUserInfo(icon[i % icon.length],menu[i % icon.length],0));
            }
        }
    }

    /**
     * Swaps the adapter on the shared ListView and marks the matching header tab; the two article
     * tabs draw a 1px divider, and the message tab draws none.
     */
    private void setTabState(Page tab){
        if (tab == Page.MESSAGE_SHARE){
            lv_user.setDivider(getResources().getDrawable(R.color.driver_gray));
            lv_user.setDividerHeight(1);
            item_tv_share.setSelected(true);
            item_tv_message.setSelected(false);
            item_tv_collection.setSelected(false);
            lv_user.setAdapter(shareAnimation);
        }else if (tab == Page.MESSAGE_COLLECTION){
            item_tv_share.setSelected(false);
            item_tv_message.setSelected(false);
            item_tv_collection.setSelected(true);
            lv_user.setAdapter(collectionAnimation);
            lv_user.setDivider(getResources().getDrawable(R.color.driver_gray));
            lv_user.setDividerHeight(1);
        }else {
            lv_user.setDivider(getResources().getDrawable(R.color.transparent));
            lv_user.setDividerHeight(0);
            item_tv_share.setSelected(false);
            item_tv_message.setSelected(true);
            item_tv_collection.setSelected(false);
            lv_user.setAdapter(messageAdapter);
        }
        srv_user.setSelectionFromTop();
        // mTab is set only after the adapter swap, and the handlers read it to decide whether to
        // call notifyDataSetChanged.
        mTab = tab;
        setHint(tab);
    }

    /**
     * Public because the adapters receive this fragment and may call it after they change the
     * lists; the message tab never shows the hint.
     */
    public void setHint(Page tab){
        if (tab == Page.MESSAGE_SHARE){
            isHint(shareUserInfoList,R.drawable.ic_share_hint,"您还没有加入分享");
        }else if (tab == Page.MESSAGE_COLLECTION){
            isHint(collectionUserInfoList,R.drawable.ic_collection_hint,"您还没有加入收藏");
        }else{
            ll_hint.setVisibility(View.GONE);
        }
    }

    private void isHint(List list, int resId, String text) {
        // The hint image and text are shown only when the list has no items, and the layout is
        // hidden again as soon as one item exists.
        if (list.size() <= 0){
            GImageLoader.getInstance().displayImage("drawable://"+resId,ibtn_hint,InfoQUtil.getOptions(resId));
            tv_hint.setText(text);
            ll_hint.setVisibility(View.VISIBLE);
        }else {
            ll_hint.setVisibility(View.GONE);
        }
    }

    private void actionUserInfoActivity(){
        Intent intent = new Intent(getContext(),UserInfoActivity.class);
        // Passes the current login user object as the intent extra, so its type must be
        // Serializable or Parcelable.
        intent.putExtra(Constants.INTENT_USER_INFO_DATA, AppContext.getInstance().getLoginUser());
        getContext().startActivity(intent);
    }

    /**
     * Single-click listener shared by the header views, which dispatches on the view id; ids not
     * listed in the switch are ignored.
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.item_ibtn_setting:
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                case R.id.item_like_user_photo:
                    actionUserInfoActivity();
                    break;
                case R.id.item_tv_share:
                    setTabState(Page.MESSAGE_SHARE);
                    break;
                case R.id.item_tv_collection:
                    setTabState(Page.MESSAGE_COLLECTION);
                    break;
                case R.id.item_tv_message:
                    setTabState(Page.MESSAGE);
                    break;
            }
        }
    };

    /**
     * The message tab has no pages to load, so it only stops the spinner; the other tabs fetch the
     * next page from their current cursor.
     */
    @Override
    public void onLoadMore() {
        if (mTab == Page.MESSAGE){
            srv_user.onRefreshComplete();
        }else {
            onRefreshData();
        }
    }
    /**
     * A refresh resets the current tab's cursor, refetches the profile for the header, then
     * reloads that tab from its first page.
     */
    @Override
    public void onRefresh() {
        initArticleId();
        getUserData();
        onRefreshData();
    }

    /**
     * Dispatches on mTab, so the cursor used is the one set for the tab on screen; before the
     * first setTabState, mTab is null and this falls to the notification request.
     */
    private void onRefreshData() {
        if (mTab == Page.MESSAGE_COLLECTION){
            addCollectionData();
        }else if (mTab == Page.MESSAGE_SHARE){
            addShareData();
        }else {
            addNotificationNum();
        }
        setHint(mTab);
    }

    private void initArticleId() {
        if (mTab == Page.MESSAGE_COLLECTION){
            collectionArticleId = "0";
        }else if (mTab == Page.MESSAGE_SHARE){
            shareArticleId = "0";
        }else {
            // On the message tab there is no cursor, so this requests the counts, and
            // onRefreshData right after requests them again.
            addNotificationNum();
        }
    }

    private void addNotificationNum(){
        UserModule.getNotificationNum(new InfoQHttpsListener() {

            @Override
            public void onSuccess(HttpResponse response) {
                NotificationNumDTO dto = response.convert(NotificationNumDTO.class);
                handlerNotificationNum(dto);
                // Caches the field rather than the reply, so when convert returns null the earlier
                // counts, or null, are written.
                InfoQUtil.putGCache(MESSAGE_DATA_KEY,GsonUtils.toJson(notificationNumDTO));
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                InfoQUtil.closeLoading(srv_user);
                super.onFinish();
            }
        });
    }

    /**
     * Stores the counts, updates the host's dot hint and the first three message rows; the other
     * five rows keep count 0.
     */
    private void handlerNotificationNum(NotificationNumDTO dto){
        if (dto != null){
            notificationNumDTO = dto;
            InfoQUtil.setDotHint(dto,mainActivity.getDot());
            // Each count arrives as a string, and parseInt throws NumberFormatException if it is
            // not a decimal integer, for example if it is empty.
            messageUserInfoList.get(0).setMessageNum(Integer.parseInt(notificationNumDTO.getData().getSystem()));
            messageUserInfoList.get(1).setMessageNum(Integer.parseInt(notificationNumDTO.getData().getLike()));
            messageUserInfoList.get(2).setMessageNum(Integer.parseInt(notificationNumDTO.getData().getComment()));
            messageAdapter.notifyDataSetChanged();
            setHint(mTab);
        }
    }

    /**
     * No onFinish override, so this request neither closes the spinner nor chains another fetch.
     */
    private void getUserData() {
        UserModule.getUserData(new InfoQHttpsListener() {

            @Override
            public void onSuccess(HttpResponse response) {
               UserDTO dto = response.convert(UserDTO.class);
               handlerUserData(dto);
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
            }
        });
    }

    private void handlerUserData(UserDTO dto) {
        if (dto != null && dto.getData() != null) {
            UserInfo userInfo = AppContext.getInstance().getLoginUser();
            // Only non-empty fields from the server overwrite the stored user, so a blank value
            // never clears a known name, avatar, identity or introduction.
            if (StringUtils.isNotEmpty(dto.getData().getIntrod()))
                userInfo.setIntrod(dto.getData().getIntrod());
            if (StringUtils.isNotEmpty(dto.getData().getIdentity()))
                userInfo.setIdentity(dto.getData().getIdentity());
            if (StringUtils.isNotEmpty(dto.getData().getUsername()))
                userInfo.setUsername(dto.getData().getUsername());
            if (StringUtils.isNotEmpty(dto.getData().getAvatar()))
                userInfo.setAvatar(dto.getData().getAvatar());
            AppContext.getInstance().setUser(userInfo);
            setUserData();
        }
    }

    /**
     * Updates only the name and avatar, reading them from the login user at delivery time; a null
     * avatar is passed to the loader as it is.
     */
    @Subscribe
    public void onUserEvent(UserEvent event){
        item_tv_user_name.setText(AppContext.getInstance().getLoginUser().getUsername());
        GImageLoader.getInstance().displayImage(AppContext.getInstance().getLoginUser().getAvatar(),item_iv_user_photo);
    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent){
        // Lists are cleared before the cursors and flags are reset, so a new login never shows the
        // previous user's articles.
        if (CollectionUtils.isNotEmpty(collectionUserInfoList)){
            collectionUserInfoList.clear();
            collectionAdapter.notifyDataSetChanged();
        }
        if (CollectionUtils.isNotEmpty(shareUserInfoList)){
            shareUserInfoList.clear();
            shareAdapter.notifyDataSetChanged();
        }

        shareArticleId = "0";
        collectionArticleId = "0";
        collectionHttp = false;
        messageHttp = false;
        // When the event marks a logout, initData is skipped and the lists stay empty.
        if (AppContext.getInstance().isLogined()) initData();
    }

    @Subscribe
    public void onLikedAndCollectionEvent(LikedAndCollectionEvent event){
        if (event != null && event.getTechnicalArticleInfo() != null){
            TechnicalArticleInfo technicalArticleInfo = event.getTechnicalArticleInfo();
            // The page tag on the article picks the list it came from; an article from any other
            // page is applied to both lists through ExecutorServiceUtil.
            if (technicalArticleInfo.getPage() == Page.MESSAGE_SHARE){
                InfoQUtil.updateTechnicalArticle(shareUserInfoList,shareAdapter,technicalArticleInfo);
            }else if (technicalArticleInfo.getPage() == Page.MESSAGE_COLLECTION){
                InfoQUtil.updateTechnicalArticle(collectionUserInfoList,collectionAdapter,technicalArticleInfo);
            }else {
                ExecutorServiceUtil.getInstance().processTechnicalArticleData(shareAdapter,shareUserInfoList, technicalArticleInfo);
                ExecutorServiceUtil.getInstance().processTechnicalArticleData(collectionAdapter,collectionUserInfoList,technicalArticleInfo);
            }
        }
    }

    @Override
    public void onResume() {
        // Rebinds the header before super.onResume, picking up profile edits made on other
        // screens.
        setUserData();
        super.onResume();
    }

    @Subscribe
    public void OnPublishEvent(PublishEvent publishEvent){
        // Reloads the first share page so that a new article appears; collectionHttp is already
        // true after startup, so the chain does not restart.
        shareArticleId = "0";
        addShareData();
    }

    @Subscribe
    public void OnDeleteArticleEvent(DeleteArticleEvent deleteArticleEvent){
        // deleteArticle removes the id from the collection list; the share cache is then rewritten
        // from the share list as it stands.
        deleteArticle(deleteArticleEvent.getArticleId());
        refreshShareCache();
    }

    @Subscribe
    public void OnCollectionArticleEvent(CollectionEvent collectionEvent){
        // Only an un-collect event removes the article; a collect event changes nothing here.
        if (!collectionEvent.isCollection()) deleteArticle(collectionEvent.getArticleId());
    }

    /**
     * Scans the collection list on the UI thread, where it changes, then removes the article
     * found, on the main handler. Only the first matching id is removed.
     */
    private void deleteArticle(final String id){
        Tasks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = collectionUserInfoList.size();
                for (int i = 0; i < size; i++) {
                    if (StringUtils.equals(collectionUserInfoList.get(i).getId(), id)) {
                        final TechnicalArticleInfo article = collectionUserInfoList.get(i);
                        Tasks.handler().post(new Runnable() {
                            @Override
                            public void run() {
                                collectionUserInfoList.remove(article);
                                collectionAdapter.notifyDataSetChanged();
                                setHint(mTab);
                                // the cache is rewritten only once the item is gone from the list
                                refreshCollectionCache();
                            }
                        });
                        break;
                    }
                }
            }
        });
    }

    /**
     * Zeroes one count: position 0 is system, 1 is likes, and any other value is comments. It does
     * nothing until counts have been received.
     */
    public void refreshNotificationNum(int position){
        if (notificationNumDTO != null){
            if (position == 0)
                notificationNumDTO.getData().setSystem("0");
            else if (position == 1)
                notificationNumDTO.getData().setLike("0");
            else
                notificationNumDTO.getData().setComment("0");
            // The dot and the cache are updated, but the rows in messageUserInfoList keep their
            // numbers until handlerNotificationNum runs again.
            InfoQUtil.setDotHint(notificationNumDTO,mainActivity.getDot());
            InfoQUtil.putGCache(MESSAGE_DATA_KEY,GsonUtils.toJson(notificationNumDTO));
        }
    }

    /**
     * Keeps the cached reply's other fields and replaces only its article list with every share
     * item in memory, which may span several pages. Nothing is written if there is no cache entry
     * yet.
     */
    private void refreshShareCache(){
        String data = InfoQUtil.getGCache(SHARE_DATA_KEY);
        if (StringUtils.isNotEmpty(data)){
            TechnicalArticleDTO dto = GsonUtils.fromJson(data, TechnicalArticleDTO.class);
            dto.getData().getArticles().clear();
            dto.getData().getArticles().addAll(shareUserInfoList);
            InfoQUtil.putGCache(SHARE_DATA_KEY, GsonUtils.toJson(dto));
        }
    }

    /**
     * Same as refreshShareCache for the collection list; deleteArticle calls it after the removal,
     * so the cached list no longer holds the removed article.
     */
    private void refreshCollectionCache(){
        String collection = InfoQUtil.getGCache(COLLECTION_DATA_KEY);
        if (StringUtils.isNotEmpty(collection)){
            TechnicalArticleDTO dto = GsonUtils.fromJson(collection, TechnicalArticleDTO.class);
            dto.getData().getArticles().clear();
            dto.getData().getArticles().addAll(collectionUserInfoList);
            InfoQUtil.putGCache(COLLECTION_DATA_KEY,GsonUtils.toJson(dto));
        }
    }
}
