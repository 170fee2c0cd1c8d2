/*
 * Lets the user edit an article's prefilled title, write a recommendation remark and optional
 * comma-separated tags, then sends them to the server. initData reads the link and title from the
 * launching Intent. The confirm button runs publish(), which checks the fields and splits the tags
 * before publishArticle() makes the request. On success it posts events for other screens and
 * closes both this screen and PushUrlActivity. The loading dialog shown before the request is
 * hidden in the listener's onFinish.
 */
package org.melvotro.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import io.ganguo.library.AppManager;
import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.EventHub;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseSwipeBackActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.PublishDTO;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.PostArticleDataEvent;
import org.melvotro.ui.event.PublishEvent;
import org.melvotro.ui.event.SwitchTabEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

/**
 * 
 * Description:推荐语录
 * Screen for editing and publishing an article recommendation, started with a link and title.
 */
public class PublishActivity extends BaseSwipeBackActivity {
	private ImageButton ib_sure;
	EditText et_article_title,et_remark,et_tags;
	/**
	 * Both values come from the Intent in initData; articleUrl goes to the request unchanged
	 * because the form has no field for it, while articleTitle only seeds the editable title
	 * field.
	 */
	private String articleUrl,articleTitle;
	private static final Logger logger = LoggerFactory.getLogger(PublishActivity.class);
	@Override
	protected void beforeInitView() {
		// The layout must be set before the findViewById calls below, otherwise they return null.
		setContentView(R.layout.activity_publish);
		AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
		et_article_title=(EditText)findViewById(R.id.et_article_title);
		et_remark=(EditText)findViewById(R.id.et_remark);
		et_tags=(EditText)findViewById(R.id.et_tags);
	}

	@Override
	protected void initView() {
		ib_sure=(ImageButton)findViewById(R.id.ib_sure);
	}

	@Override
	protected void initListener() {
		ib_sure.setOnClickListener(onSingleClickListener);
	}

	@Override
	protected void initData() {
		// A missing extra gives null, which leaves the title field empty, so publish() will then
		// refuse to send until a title is typed.
		articleUrl=getIntent().getStringExtra(Constants.PUBLISH_ARTICLE_URL_PARAMS);
		articleTitle=getIntent().getStringExtra(Constants.PUBLISH_ARTICLE_TITLE_PARAMS)	;
		et_article_title.setText(articleTitle);
	}

	private void publishArticle(final String articleUrl, final String title, final String remark, final String[] tags){
		UIHelper.showInfoQLoading(this, "发布中");
		ArticleModule.publishArticle(articleUrl, title, remark, tags, new InfoQHttpsListener(){
			@Override
			public void onSuccess(HttpResponse response) {
				PublishDTO publishDTO=response.convert(PublishDTO.class);
				// Only a user whose identity equals "vip" is published immediately: the app
				// switches to the NEWNST tab and forwards the returned article. Other users are
				// told the post awaits review. PublishEvent and the closing of both screens happen
				// in either case.
				if(StringUtils.equals(AppContext.getInstance().getLoginUser().getIdentity(), "vip")){
					//如果是vip
					EventHub.post(new SwitchTabEvent(Page.NEWNST));
					UIHelper.toastMessage(getBaseContext(), "发布成功！");
					handlerArticleData(publishDTO);
				}else{
					UIHelper.toastMessage(getBaseContext(), "您好，您的日报正在等待审核。您可在个人分享页查看该内容，内容通过审核后，将在“最新”页面显示");
				}
				EventHub.post(new PublishEvent());
				// Closing PushUrlActivity as well means the user lands past the link entry screen
				// rather than back on it.
				AppManager.getInstance().finishActivity(PublishActivity.class);
				AppManager.getInstance().finishActivity(PushUrlActivity.class);
				
				
			}
			
			@Override
			public void onFinish() {
				UIHelper.hideInfoQLoading();
			}
		});
	}
	
	/**
	 * @param publishDTO
	 * 处理发布返回结果
	 */
	private void handlerArticleData(PublishDTO publishDTO){
		// The response may carry no data, so the article event is posted only when both the DTO
		// and its data exist.
		if(publishDTO!=null&&publishDTO.getData()!=null){
			EventHub.post(new PostArticleDataEvent(publishDTO.getData().getArticle()));	
		}
	}
	
	/**
	 * 发布
	 */
	private void publish(){
		// Title and remark are checked untrimmed, so text made only of spaces passes these checks.
		if(StringUtils.isEmpty(et_article_title.getText().toString())){
			UIHelper.toastMessage(getBaseContext(), "标题为空");
			return;
		}
		
		if(StringUtils.isEmpty(et_remark.getText().toString())){
			UIHelper.toastMessage(getBaseContext(), "请填写推荐语录");
			return;
		}
		// Full-width commas become ASCII commas so either separator splits tags, e.g. "java，
		// android" becomes "java, android" and then ["java", " android"]. Only the whole string is
		// trimmed, so a space after a comma stays in the next tag.
		String tags=et_tags.getText().toString().trim().replaceAll("，", ",");
		// tag stays null when the tags field is blank, and null is what publishArticle then
		// receives.
		String[] tag=null;
		if(StringUtils.isNotEmpty(tags)){
			tag=tags.split(",");
			for (int i = 0; i < tag.length; i++) {
				// A single tag longer than 20 characters aborts the whole publish. String.split
				// keeps empty tags between separators, so "a,,b" yields an empty middle tag.
				if(tag[i].length()>20){
					UIHelper.toastMessage(getBaseContext(), "标签长度不能超过20位");
					return;
				}
			}
		}
		publishArticle(articleUrl, et_article_title.getText().toString(), et_remark.getText().toString(), tag);
	}
	
	private OnSingleClickListener onSingleClickListener= new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			switch (v.getId()) {
			case R.id.ib_sure :
				publish();
				break;
			}
		}
	};

	/**
	 * 解决edittext获取焦点时隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		// The focused view is captured before dispatch because the touch may move focus;
		// hideKeyboard gets the view that had focus when the touch began, and the normal dispatch
		// result is still returned.
		boolean ret = super.dispatchTouchEvent(ev);  
		InfoQUtil.hideKeyboard(this, ev, v);
		return ret;
	}
	
	
}
