/*
 * Collects an article link, prefilling it from the clipboard when the clipboard text is a URL,
 * checks it, asks the server for the page title and opens PublishActivity with the link and title.
 * getUrl runs in initData and again on every onResume, so returning to this screen overwrites the
 * typed text whenever the clipboard holds a URL. actionIsUrl stores the trimmed link in articleUrl
 * before the request. toPublish then reads that field together with articleTitle, which the
 * response handler sets.
 */
package org.melvotro.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseActivity;
import io.ganguo.library.util.Regs;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.gson.GsonUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.ArticleTitleDTO;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

/**
 * 
 * Description:添加链接
 * Screen for entering an article link. It fetches the link's title, then opens
 * PublishActivity.
 */
public class PushUrlActivity extends BaseActivity {
	private View action_close;
	private TextView ib_sure;
	private EditText et_publish_url;
	/**
	 * articleUrl is set by actionIsUrl and articleTitle by the title response; toPublish sends
	 * whatever both hold at that moment.
	 */
	private String articleUrl,articleTitle;
	private static final Logger logger = LoggerFactory.getLogger(PushUrlActivity.class);
	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_push_url);
		
	}

	@Override
	protected void initView() {
		action_close=findViewById(R.id.action_close);
		et_publish_url=(EditText)findViewById(R.id.et_publish_url);
		ib_sure=(TextView)findViewById(R.id.ib_sure);
	}

	@Override
	protected void initListener() {
		action_close.setOnClickListener(onSingleClickListener);
		ib_sure.setOnClickListener(onSingleClickListener);
	}

	@Override
	protected void initData() {
		getUrl();
	}
	
	/**
	 * 通过URL获取好的标题
	 */
	private void getArticleTitle(final String articleUrl){
		// The dialog is hidden in onFinish below.
		UIHelper.showInfoQLoading(this, "请稍后");
		ArticleModule.getArticleTitle(articleUrl, new InfoQHttpsListener(){
			@Override
			public void onSuccess(HttpResponse response) {
				// The fetched title replaces articleTitle and the publish screen opens at once;
				// the user can still edit the title there.
				ArticleTitleDTO dto=GsonUtils.fromJson(response.getResponse(), ArticleTitleDTO.class);
				articleTitle=dto.getData().getTitle();
				toPublish();
			}
			
			@Override
			public void onFinish() {
				UIHelper.hideInfoQLoading();
			}
		});
	}
	
	
	/**
	 * 跳转发文页面
	 */
	private void toPublish(){
		Intent intent=new Intent(this,PublishActivity.class);
		// These keys must match the ones PublishActivity.initData reads.
		intent.putExtra(Constants.PUBLISH_ARTICLE_URL_PARAMS, articleUrl);
		intent.putExtra(Constants.PUBLISH_ARTICLE_TITLE_PARAMS, articleTitle);
		startActivity(intent);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The bottom slide animation replaces the default exit transition; it is applied right
		// after super.onBackPressed finishes the activity.
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
	}
	
	
	private OnSingleClickListener onSingleClickListener = new OnSingleClickListener(){
		@Override
		public void onSingleClick(View v) {
			switch (v.getId()) {
			case R.id.action_close:
				// The close button goes through onBackPressed so it gets the same exit animation
				// as the back key.
				onBackPressed();
				break;
			case R.id.ib_sure:
				actionIsUrl();
				break;
			}
		}
	};
	
	private void actionIsUrl(){
		// The trimmed text is stored before validation, so articleUrl holds it even when it is
		// rejected.
		articleUrl=et_publish_url.getText().toString().trim();
		if(StringUtils.isEmpty(articleUrl)){
			UIHelper.toastMessage(getBaseContext(), "内容不能为空！");
		}else if(!Regs.isUrl(articleUrl)){
				UIHelper.toastMessage(getBaseContext(), "请填写正确的url格式！");
		}else{
			getArticleTitle(articleUrl);
		} 
	}
	
	
	/**
	 * 解决edittext获取焦点时隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);  
		InfoQUtil.hideKeyboard(this, ev, v);
		return ret;
	}
	
	
	private void getUrl(){
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.hasPrimaryClip()) {
			ClipData cdText = clipboard.getPrimaryClip();
			// Only the first item of the primary clip is examined.
			ClipData.Item item = cdText.getItemAt(0);
			// 此处是TEXT文本信息，非文本内容时为空
			if (item.getText() == null) {
				return;
			}
			String content=item.getText().toString(); 
			if(Regs.isUrl(content)){
				// The field is replaced, not appended to, and setSelection puts the cursor after
				// the pasted URL.
				et_publish_url.getText().clear();
				et_publish_url.setText(content);
				et_publish_url.setSelection(content.length());
			}
			
		}
	}

	@Override
	protected void onResume() {
		// Rereading the clipboard on each resume picks up a link copied in another app while this
		// screen was in the background.
		getUrl();
		super.onResume();
	}
	
	
	
}
