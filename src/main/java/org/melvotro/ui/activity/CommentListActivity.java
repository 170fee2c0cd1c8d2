/*
 * Shows an article's comments in a pull-to-refresh list and lets the user post a comment or a
 * reply from one input field. Loading is paged by commentId: onRefresh resets it to "0", and each
 * non-empty page sets it to the id of its last item, which onLoadMore sends as the cursor. Tapping
 * reply on a row stores that row's id and username and retargets the input. Sending goes through
 * InfoQUtil.comment or replyComment, and this activity receives the outcome as OnCommentListener
 * or OnReplyCommentListener and inserts the new comment at the top. Keyboard callbacks from
 * CustomListView swap the list between the plain and the animated adapter.
 */
package org.melvotro.ui.activity;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.TextView;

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

import java.util.List;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.CommentDTO;
import org.melvotro.dto.CommentsDTO;
import org.melvotro.entity.CommentInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.adapter.adapter.CommentListAdapter;
import org.melvotro.ui.adapter.adapter.ListAnimationAdapter;
import org.melvotro.ui.event.LoginEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.ui.listener.OnCommentListener;
import org.melvotro.ui.listener.OnReplyCommentListener;
import org.melvotro.ui.widget.CustomListView;
import org.melvotro.util.InfoQUtil;

import ui.SwipeRefreshView;

public class CommentListActivity extends BaseSwipeBackActivity implements
        SwipeRefreshView.OnRefreshListener, CommentListAdapter.ReplyListener, CustomListView.OnKeyboardListener,
        OnCommentListener, OnReplyCommentListener {
    private final static Logger logger = LoggerFactory.getLogger(CommentListActivity.class);

    /**
     * 内容输入框
     */
    private EmojiconEditText et_comment;
    private TextView btn_send;
    private SwipeRefreshView swipe_container;
    private CustomListView lv_comment;
    private String articleId;
    private CommentListAdapter commentListAdapter;
    /**
     * Paging cursor. "0" means the first page, and after each non-empty page it holds the id of
     * the last comment loaded.
     */
    private String commentId = "0";
    /**
     * Empty means the next send is a new article comment. Otherwise it is the id of the comment
     * being replied to.
     */
    private String commentReplyId = "";
    private String commentReplyUserName = "";
    private ListAnimationAdapter listAnimationAdapter;
    /**
     * Set by showKeyboard and hideKeyboard, and read by the scroll listener so the keyboard is
     * hidden only while it is up.
     */
    private boolean isShowKeyBoard = false;
    private boolean isNoAnimation = true;

    /**
     * Any swipe-scroll leaves reply mode. The hint differs from the default text only after
     * reply() changed it, and in that case initCommentData clears both the typed text and the
     * reply target.
     */
    private SwipeRefreshView.OnSwipeScrollListener onScrollListener = new SwipeRefreshView.OnSwipeScrollListener() {
        @Override
        public void onScroll() {
            // The literal must match the hint set in initCommentData. If the two ever differ,
            // every scroll would wipe the input and the reply target.
            if(!StringUtils.equals(et_comment.getHint().toString(),"我来说两句")){
                initCommentData();
            }
            if (isShowKeyBoard) {
                AndroidUtils.hideSoftKeyBoard(getWindow());
            }
            if (!isNoAnimation) {
                isNoAnimation = true;
                lv_comment.setAdapter(listAnimationAdapter);
            }
        }
    };
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send:
                    actionCommentArticle();
                    break;
            }
        }
    };

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_comment_list);
        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
    }


    @Override
    @TargetApi(21)
    protected void initView() {
        swipe_container = (SwipeRefreshView) findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeColors(getResources().getColor(
                R.color.tv_orange));
        et_comment = (EmojiconEditText) findViewById(R.id.et_comment);

        lv_comment = (CustomListView) findViewById(R.id.lv_comment);
        btn_send = (TextView) findViewById(R.id.btn_send);

        commentListAdapter = new CommentListAdapter(this);
        // The animated adapter wraps commentListAdapter, so both show the same data, and the list
        // is switched between them by showKeyboard and the scroll listener.
        listAnimationAdapter = new ListAnimationAdapter(commentListAdapter);
        listAnimationAdapter.setAbsListView(lv_comment);
        lv_comment.setAdapter(listAnimationAdapter);
    }

    @Override
    protected void initListener() {
        swipe_container.setOnRefreshListener(this);
        commentListAdapter.setReplyListener(this);
        btn_send.setOnClickListener(onSingleClickListener);
        lv_comment.setOnKeyboardListener(this);
        swipe_container.setOnSwipeScrollListener(onScrollListener);
        et_comment.addTextChangedListener(InfoQUtil.getTextWatcher(btn_send));
    }

    @Override
    protected void initData() {
        et_comment.setCursorVisible(false);
        // The cursor stays hidden until showKeyboard, and the send button starts disabled.
        btn_send.setEnabled(false);

        articleId = getIntent().getStringExtra(Constants.ARTICLE_ID);

        // onRefresh is posted to the swipe container instead of being called directly, so it runs
        // on the view's message queue after initData returns.
        swipe_container.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }


    /**
     * A signed-out user is sent to login instead. Otherwise the clicked row's id and username
     * become the reply target, the hint shows the name and the keyboard opens, while any text
     * already typed is kept.
     */
    @Override
    public void reply(int position) {
        if (!AppContext.getInstance().isLogined()) {
            InfoQUtil.actionLoginHomeActivity(this);
        } else {
            CommentInfo comment = commentListAdapter.getItem(position);
            commentReplyId = comment.getId();
            commentReplyUserName = comment.getUsername();
            et_comment.setHint("回复" + commentReplyUserName);
            AndroidUtils.showSoftKeyBoard(getWindow(), et_comment);
        }
    }

    @Override
    public void onLoadMore() {
        getCommentList();
    }

    @Override
    public void onRefresh() {
        // Resetting commentId to "0" is what makes handleData clear the adapter before adding the
        // first page.
        swipe_container.setRefreshing(true);
        commentId = "0";
        getCommentList();
    }

    private void getCommentList() {
        // The first page and load-more both use this, and the cursor is whatever commentId holds
        // at call time. onFinish stops the refresh indicator through InfoQUtil.closeLoading.
        ArticleModule.getCommentList(articleId, commentId,
                new InfoQHttpsListener() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        CommentsDTO dto = GsonUtils.fromJson(response.getResponse(), CommentsDTO.class);
                        handleData(dto.getData().getComments());
                        logger.i(response.getResponse());
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        InfoQUtil.closeLoading(swipe_container);
                    }
                });
    }

    /**
     * Example: a refresh returns 20 comments, the last with id "981", so the adapter is cleared,
     * 20 rows are added and commentId becomes "981" for the next onLoadMore. An empty first page
     * leaves an empty list with commentId "0". An empty later page changes nothing, so a further
     * load-more sends the same cursor again.
     */
    private void handleData(List<CommentInfo> comments) {
        if (StringUtils.equals("0", commentId)) {
            commentListAdapter.clear();
            if (comments.size() == 0) {
                commentListAdapter.notifyDataSetChanged();
                return;
            }
        }

        if (comments.size() != 0) {
            commentListAdapter.addAll(comments);
            commentListAdapter.notifyDataSetChanged();
            commentId = comments.get(comments.size() - 1).getId();
        }
    }

    /**
     * 用户登录成功后的处理
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // After login the adapter is given the new user's id and the rows are redrawn.
        if (AppContext.getInstance().isLogined()) {
            commentListAdapter
                    .setUserId(AppContext.getInstance().getLoginUser().getId());
            commentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 评论文章
     */
    private void actionCommentArticle() {
        // A signed-out user is sent to login and nothing is sent. Otherwise the keyboard closes
        // and a loading dialog shows. An empty commentReplyId sends a new article comment, and a
        // set one sends a reply to that comment, with no empty-text check made here.
        if (!AppContext.getInstance().isLogined()) {
            InfoQUtil.actionLoginHomeActivity(this);
        } else {
            AndroidUtils.hideSoftKeyBoard(getWindow());
            UIHelper.showInfoQLoading(this, "请稍后");
            if (StringUtils.isEmpty(commentReplyId)) {
                InfoQUtil.comment(articleId, et_comment.getText()
                        .toString(), this);
            } else {
                et_comment.setHint("回复" + commentReplyUserName);
                InfoQUtil.replyComment(articleId, commentReplyId, et_comment
                        .getText().toString(), this);
            }
        }
    }

    /**
     * Puts the input back into article-comment mode. Clearing commentReplyId is what makes the
     * next send a top-level comment.
     */
    private void initCommentData() {
        et_comment.getText().clear();
        et_comment.setHint("我来说两句");
        commentReplyId = "";
        commentReplyUserName = "";
    }

    @Override
    public void showKeyboard() {
        // While the keyboard is up, the list uses the plain adapter. isNoAnimation=false makes the
        // next scroll restore the animated wrapper, once.
        lv_comment.setAdapter(commentListAdapter);
        isNoAnimation = false;
        isShowKeyBoard = true;
        et_comment.setCursorVisible(true);
    }

    /**
     * The plain adapter stays in place here, and the animated one returns only on the next
     * swipe-scroll.
     */
    @Override
    public void hideKeyboard() {
        isShowKeyBoard = false;
        et_comment.setCursorVisible(false);
    }

    @Override
    public void onCommentSuccess(CommentDTO commentDTO) {
        // On success the field and the reply target are reset before the new comment is shown. On
        // failure both are kept so the user can send again.
        initCommentData();
        addCommentData(commentDTO);
    }

    @Override
    public void onCommentFailure(HttpError httpError) {
        UIHelper.toastMessage(this, "评论失败");
    }

    @Override
    public void onReplyCommentSuccess(CommentDTO commentDTO) {
        initCommentData();
        addCommentData(commentDTO);
    }

    @Override
    public void onReplyCommentFailure(HttpError httpError) {
        UIHelper.toastMessage(this, "回复失败");
    }

    /**
     * A null DTO is ignored. The new comment goes to index 0 through getList() so it appears
     * first, and on an empty adapter add() is used instead. The paging cursor commentId is not
     * changed.
     */
    private void addCommentData(CommentDTO commentDTO) {
        if (commentDTO != null) {
            if (commentListAdapter.getCount() <= 0) {
                commentListAdapter.add(commentDTO.getData().getComment());
            } else {
                commentListAdapter.getList().add(0,
                        commentDTO.getData().getComment());
            }
            commentListAdapter.notifyDataSetChanged();
        }
    }
}
