/*
 * Shows the logged-in user's comment notifications in a pull-to-refresh list and lets the user
 * reply to one from a bottom input box. At start-up it shows the cached first page for this user,
 * then refreshes from the network. Later pages are fetched using notificationId as a cursor that
 * holds the id of the last loaded row. Tapping reply on a row stores the target comment, article,
 * user name and row position, and actionCommentArticle reads these when send is pressed. The
 * success callbacks clear that reply state and mark the row as replied. Article like and
 * collection events update matching rows in place.
 */
package org.melvotro.ui.activity.message;

import android.view.View;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.squareup.otto.Subscribe;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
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
import org.melvotro.dto.CommentDTO;
import org.melvotro.dto.MessageCommentDTO;
import org.melvotro.entity.MessageCommentInfo;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.adapter.adapter.ListAnimationAdapter;
import org.melvotro.ui.adapter.adapter.MessageCommentListAdapter;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.LikedAndCollectionEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.ui.listener.OnCommentListener;
import org.melvotro.ui.listener.OnReplyCommentListener;
import org.melvotro.ui.widget.CustomListView;
import org.melvotro.util.InfoQUtil;

import ui.SwipeRefreshView;

/**
 * 消息评论界面
 */

public class MessageCommentActivity extends BaseSwipeBackActivity implements SwipeRefreshView.OnRefreshListener,
        CustomListView.OnKeyboardListener, OnCommentListener, OnReplyCommentListener {

    private Logger logger = LoggerFactory.getLogger(MessageCommentActivity.class);

    /**
     * Wraps the list and delivers both the pull-to-refresh and load-more callbacks to this
     * activity.
     */
    private SwipeRefreshView srv_comment_message;
    private CustomListView lv_comment_message;
    private ListAnimationAdapter listAnimationAdapter;
    private MessageCommentListAdapter messageCommentListAdapter;
    private EmojiconEditText et_comment;
    private View btn_send;
    /**
     * Paging cursor. "0" requests the first page; after each non-empty page it holds the id of the
     * last loaded notification, so the next request continues from there.
     */
    private String notificationId = "0";
    /**
     * Backing rows read by messageCommentListAdapter; every change here is followed by
     * notifyDataSetChanged on that adapter.
     */
    private List<MessageCommentInfo> messageCommentInfoList = new ArrayList<>();
    /**
     * Set by showKeyboard and hideKeyboard, which lv_comment_message calls; onScroll uses it to
     * decide whether to hide the soft keyboard.
     */
    private boolean isShowKeyBoard = false;
    /**
     * Reply target, filled by replyListener and emptied by initCommentData; an empty
     * commentReplyId makes send post a plain comment instead of a reply.
     */
    private String commentReplyId, articleId, commentReplyUserName;
    /**
     * Cache key, built in initData from a constant plus the logged-in user id, so each account
     * keeps its own cached first page.
     */
    private String COMMENT_CACHE_DATA;
    private View lly_to_comment;
    /**
     * Row index of the last reply tap, used by refreshList to flag that row after a successful
     * send.
     */
    private int mPosition;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_message_comment);
        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        srv_comment_message = (SwipeRefreshView) findViewById(R.id.srv_comment_message);
        lv_comment_message = (CustomListView) findViewById(R.id.lv_comment_message);
        lly_to_comment = findViewById(R.id.lly_to_comment);
        et_comment = (EmojiconEditText) findViewById(R.id.et_comment);
        btn_send = findViewById(R.id.btn_send);
        srv_comment_message.setColorSchemeColors(getResources().getColor(R.color.tv_orange));
        messageCommentListAdapter = new MessageCommentListAdapter(this, Page.COMENTS, messageCommentInfoList);
        // The animation adapter is the one set on the list, but item lookups and change
        // notifications still go through messageCommentListAdapter.
        listAnimationAdapter = new ListAnimationAdapter(messageCommentListAdapter);
        listAnimationAdapter.setAbsListView(lv_comment_message);
        lv_comment_message.setAdapter(listAnimationAdapter);
        messageCommentListAdapter.setReplyListener(replyListener);
    }

    @Override
    protected void initListener() {
        lv_comment_message.setOnKeyboardListener(this);
        srv_comment_message.setOnRefreshListener(this);
        btn_send.setOnClickListener(onSingleClickListener);
        srv_comment_message.setOnSwipeScrollListener(onScrollListener);
        et_comment.addTextChangedListener(InfoQUtil.getTextWatcher(btn_send));
    }

    @Override
    protected void initData() {
        // Requires a logged-in user here, since getLoginUser().getId() builds the key.
        COMMENT_CACHE_DATA = Constants.USER_COMMENT_MESSAGE_CACHE_DATA + AppContext.getInstance().getLoginUser().getId();
        // The delayed loading indicator is started before the cached page is shown and the network
        // request is made.
        setRefreshLoading();
        handlerCacheData();
    }

    /**
     * 处理缓存数据
     */
    private void handlerCacheData() {
        // A cached page is shown while notificationId is still "0", so it replaces the list and is
        // written back to the cache. onRefresh below then resets the cursor and fetches fresh
        // rows, which replace the cached ones if the response is non-empty.
        String commentData = InfoQUtil.getGCache(COMMENT_CACHE_DATA);
        if (StringUtils.isNotEmpty(commentData)) {
            MessageCommentDTO dto = GsonUtils.fromJson(commentData, MessageCommentDTO.class);
            handlerCommentData(dto);
        }
        // Runs whether or not a cache entry existed.
        onRefresh();
    }

    /**
     * 延迟显示刷新状态
     */
    private void setRefreshLoading() {
        InfoQUtil.showLoadingLater(srv_comment_message, 500);
    }


    private SwipeRefreshView.OnSwipeScrollListener onScrollListener = new SwipeRefreshView.OnSwipeScrollListener() {
        @Override
        public void onScroll() {
            // Compares the hint with the same literal that initCommentData sets. Any other hint
            // means a reply was pending, so scrolling discards the draft text and reply target.
            if (!StringUtils.equals(et_comment.getHint().toString(), "\u6211\u6765\u8bf4\u4e24\u53e5")) {
                initCommentData();
            }
            if (isShowKeyBoard) {
                AndroidUtils.hideSoftKeyBoard(getWindow());
            }
        }
    };

    @Override
    public void onLoadMore() {
        addCommentData();
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes the response replace the list rather than append to it.
        notificationId = "0";
        addCommentData();
    }

    /**
     * 加载数据
     */
    private void addCommentData() {
        // Refresh and load-more share this request and differ only in the current notificationId
        // value.
        ArticleModule.getCommentNotification(notificationId, new InfoQHttpsListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                MessageCommentDTO dto = response.convert(MessageCommentDTO.class);
                handlerCommentData(dto);
                logger.i(response.getResponse());
            }

            @Override
            public void onFinish() {
                // Closes the refresh indicator once the request finishes.
                InfoQUtil.closeLoading(srv_comment_message);
                super.onFinish();
            }
        });
    }

    /**
     * 处理数据
     */
    private void handlerCommentData(MessageCommentDTO dto) {
        // A null dto or an empty page leaves the list, cursor and cache unchanged, so an empty
        // load-more adds nothing. getData() is assumed to be non-null whenever dto is.
        if (dto != null && dto.getData().getNotification().size() > 0) {
            // Only a first-page result (cursor "0") replaces the list. Any other page is appended.
            // The cache holds just the first page, so a load-more leaves it with the newest
            // notifications.
            if (StringUtils.equals("0", notificationId)) {
                messageCommentInfoList.clear();
                InfoQUtil.putGCache(COMMENT_CACHE_DATA, GsonUtils.toJson(dto));
            }
            messageCommentInfoList.addAll(dto.getData().getNotification());
            // Example: if the last appended row has id "57", the next load-more sends "57".
            notificationId = messageCommentInfoList.get(messageCommentInfoList.size() - 1).getId();
            messageCommentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Event-bus handler for article like and collection changes; it ignores events that carry no
     * article.
     */
    @Subscribe
    public void onLikedAndCollectionEvent(LikedAndCollectionEvent event) {
        if (event != null && event.getTechnicalArticleInfo() != null) {
            TechnicalArticleInfo technicalArticleInfo = event.getTechnicalArticleInfo();
            processCommentNotificationData(technicalArticleInfo);
        }
    }

    /**
     * 处理 评论通知的数据
     */
    private void processCommentNotificationData(TechnicalArticleInfo technicalArticleInfo) {
        // Several notifications can refer to the same article, so every matching row is updated,
        // and the list is redrawn once only if at least one matched.
        boolean isChange = false;
        int size = messageCommentListAdapter.getCount();
        for (int i = 0; i < size; i++) {
            MessageCommentInfo messageCommentInfo = messageCommentListAdapter.getItem(i);
            if (StringUtils.equals(messageCommentInfo.getArticleId(), technicalArticleInfo.getId())) {
                messageCommentInfo.setStarred(technicalArticleInfo.getStarred());
                messageCommentInfo.setStars(technicalArticleInfo.getStars());
                messageCommentInfo.setLikes(technicalArticleInfo.getLikes());
                messageCommentInfo.setLiked(technicalArticleInfo.getLiked());
                messageCommentInfo.setComments(technicalArticleInfo.getComments());
                isChange = true;
            }
        }
        if (isChange) {
            messageCommentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击发送按钮
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // initListener wires only btn_send to this listener.
            switch (v.getId()) {
                case R.id.btn_send:
                    actionCommentArticle();
                    break;
            }
        }
    };

    /**
     * 点击评论文章或回复按钮
     */
    private void actionCommentArticle() {
        // A logged-out user is sent to the login screen and nothing is posted.
        if (!AppContext.getInstance().isLogined()) {
            InfoQUtil.actionLoginHomeActivity(this);
            return;
        }
        AndroidUtils.hideSoftKeyBoard(getWindow());
        // The result comes back through the four OnCommentListener and OnReplyCommentListener
        // methods below, because this activity is passed as the listener.
        UIHelper.showInfoQLoading(this, "\u8bf7\u7a0d\u540e");
        if (StringUtils.isEmpty(commentReplyId)) {
            InfoQUtil.comment(articleId, et_comment.getText().toString(), this);
        } else {
            // Re-applies the reply hint built from commentReplyUserName before sending the reply.
            et_comment.setHint("\u56de\u590d" + commentReplyUserName);
            InfoQUtil.replyComment(articleId, commentReplyId, et_comment.getText().toString(), this);
        }
    }

    /**
     * 初始化评论数据
     */
    private void initCommentData() {
        // Returns the input to plain-comment state: it clears the text, restores the default hint
        // that onScroll checks for, empties the reply target and hides the reply bar.
        et_comment.getText().clear();
        et_comment.setHint("\u6211\u6765\u8bf4\u4e24\u53e5");
        commentReplyId = "";
        commentReplyUserName = "";
        lly_to_comment.setVisibility(View.GONE);
    }

    @Override
    public void showKeyboard() {
        // lv_comment_message calls this through the OnKeyboardListener registered in initListener.
        isShowKeyBoard = true;
        et_comment.setCursorVisible(true);
    }

    @Override
    public void hideKeyboard() {
        isShowKeyBoard = false;
        et_comment.setCursorVisible(false);
        // Hides the reply bar but leaves commentReplyId set, so a send still goes out as a reply
        // until initCommentData runs.
        lly_to_comment.setVisibility(View.GONE);
    }

    /**
     * 评论成功
     */
    @Override
    public void onCommentSuccess(CommentDTO commentDTO) {
        // After a successful comment, the input is reset and the row at mPosition is flagged.
        initCommentData();
        refreshList();
    }

    /**
     * 评论失败
     */
    @Override
    public void onCommentFailure(HttpError httpError) {
        UIHelper.toastMessage(this, "\u8bc4\u8bba\u5931\u8d25");
    }

    /**
     * 回复成功
     */
    @Override
    public void onReplyCommentSuccess(CommentDTO commentDTO) {
        initCommentData();
        refreshList();
    }

    /**
     * 回复失败
     */
    @Override
    public void onReplyCommentFailure(HttpError httpError) {
        UIHelper.toastMessage(this, "\u56de\u590d\u5931\u8d25");
    }

    /**
     * 刷新 列表
     */
    private void refreshList() {
        // The bounds check covers a list that a refresh has shortened since the reply tap.
        if (mPosition < messageCommentInfoList.size()) {
            // Marks the tapped row's reply field as "1" and redraws the list.
            messageCommentInfoList.get(mPosition).setReply("1");
            messageCommentListAdapter.notifyDataSetChanged();
        }
    }


    private MessageCommentListAdapter.ReplyListener replyListener = new MessageCommentListAdapter.ReplyListener() {
        @Override
        public void reply(int position) {
            MessageCommentInfo messageCommentInfo = messageCommentListAdapter.getItem(position);
            String replyUserName;
            // Prefers the reply-comment user name and falls back to the comment user name. For the
            // id it does the reverse: the comment id first, then the reply-comment id. Example:
            // commentId "" with replyCommentId "12" targets "12".
            if (StringUtils.isNotEmpty(messageCommentInfo.getReplyCommentUsername())) {
                replyUserName = messageCommentInfo.getReplyCommentUsername();
            } else {
                replyUserName = messageCommentInfo.getCommentUsername();
            }
            String commentId;
            if (StringUtils.isNotEmpty(messageCommentInfo.getCommentId())) {
                commentId = messageCommentInfo.getCommentId();
            } else {
                commentId = messageCommentInfo.getReplyCommentId();
            }
            // Stores the state that actionCommentArticle and refreshList read later.
            mPosition = position;
            commentReplyId = commentId;
            articleId = messageCommentInfo.getArticleId();
            commentReplyUserName = replyUserName;
            et_comment.setHint("\u56de\u590d" + commentReplyUserName);
            lly_to_comment.setVisibility(View.VISIBLE);
            // Focuses the input and opens the soft keyboard so the user can type the reply at
            // once.
            et_comment.requestFocus();
            AndroidUtils.showSoftKeyBoard(getWindow(), et_comment);
        }
    };
}
