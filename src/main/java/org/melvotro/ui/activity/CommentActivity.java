/*
 * Screen where the signed-in user writes either a comment on an article or a reply to an existing
 * comment, chosen by an intent extra read in initData. The base class hooks set the layout, find
 * the views, attach the submit listener and load data, in that order. The submit listener checks
 * the text, shows a loading dialog and sends it through ArticleModule. On success the screen
 * returns RESULT_OK to its caller after a short delay and closes, and the onFinish of each request
 * hides the loading dialog.
 */
package org.melvotro.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.core.image.GImageLoader;
import io.ganguo.library.ui.extend.BaseSwipeBackActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.Tasks;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

public class CommentActivity extends BaseSwipeBackActivity {
	/**
	 * 头像
	 */
	private ImageView iv_avatar;
	/**
	 * 回复评论内容
	 */
	private EditText et_comment_content;
	/**
	 * 回复评论内容标题
	 */
	private TextView tv_title;
	/**
	 * 提交评论按钮
	 */
	private ImageButton ib_sure;

	/**
	 * 评论跳转类型 0.文章评论 ，1.评论回复
	 */
	private int commentType;
	/**
	 * 文章ID
	 */
	private String articleId;
	/**
	 * 回复用户名
	 */
	private String replyUsername;

	/**
	 * 评论回复id
	 */
	private String commentId;

	/**
	 * Only emptiness is checked here, and empty text shows a toast with nothing sent. commentType
	 * 1 goes to replyComment, and any other value, including the default 0, goes to comment.
	 */
	protected OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (StringUtils.isEmpty(et_comment_content.getText().toString())) {
				UIHelper.toastMessage(getBaseContext(), "请填写评论内容");
			} else {
				UIHelper.showInfoQLoading(CommentActivity.this, "请稍候");
				if (commentType == 1) {
					replyComment(et_comment_content.getText().toString());
				} else {
					comment(et_comment_content.getText().toString());
				}
			}
		}
	};


    @Override
    protected void beforeInitView(){
        setContentView(R.layout.activity_comment);
        AndroidUtils.setBarColor(this,getResources().getColor(R.color.black));
    }

	@Override
	protected void initView() {
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		ib_sure = (ImageButton) findViewById(R.id.ib_sure);
		et_comment_content = (EditText) findViewById(R.id.et_comment_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void initListener() {
		ib_sure.setOnClickListener(onSingleClickListener);
	}

	@Override
	protected void initData() {
		// Assumes a signed-in user, because getLoginUser() is dereferenced directly to load the
		// avatar.
		GImageLoader.getInstance().displayImage(
				AppContext.getInstance().getLoginUser().getAvatar(), iv_avatar);

		// A missing type extra falls back to 0, an article comment. articleId is sent on both
		// paths, while commentId and replyUsername matter only when the type is 1.
		commentType = getIntent().getIntExtra(
				Constants.COMMENT_COMMENT_TYPE_PARAMS, 0);
		articleId = getIntent().getStringExtra(
				Constants.COMMENT_ARTICLE_ID_PARAMS);
		commentId = getIntent().getStringExtra(
				Constants.COMMENT_COMMENT_ID_PARAMS);
		replyUsername = getIntent().getStringExtra(
				Constants.COMMENT_REPLY_USER_NAME_PARAMS);

		// For an article comment the title keeps whatever the layout sets.
		if (commentType == 1) {
			tv_title.setText("回复" + replyUsername);
		}

	}

	private void comment(String content) {
		ArticleModule.comment(articleId, content, new InfoQHttpsListener() {
			@Override
			public void onSuccess(HttpResponse response) {
				// Setting the result and closing are posted 300 ms later on the Tasks handler
				// rather than run at once. setResult is only reached on success, so a failed
				// request leaves the screen open with the text kept.
				Tasks.handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
					}
				}, 300);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.hideInfoQLoading();
			}
		});
	}

	private void replyComment(String content) {
		// Same flow as comment, but the request also carries commentId, the comment being replied
		// to.
		ArticleModule.replyComment(articleId, commentId, content,
				new InfoQHttpsListener() {
					@Override
					public void onSuccess(HttpResponse response) {
						Tasks.handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								setResult(RESULT_OK);
								finish();
							}
						}, 300);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						UIHelper.hideInfoQLoading();
					}
				});
	}

	/**
	 * The focused view is captured before the event is dispatched, so InfoQUtil.hideKeyboard
	 * receives the view that had focus when the touch began, even if dispatching moves focus.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);
		InfoQUtil.hideKeyboard(this, ev, v);
		return ret;

	}
}
