/*
 * Shows the logged-in user's current nickname, limits what can be typed through a TextWatcher, and
 * on confirm sends a new name to the server. modifyCheck rejects an empty name and closes without
 * a request when the name is unchanged. On success the new name is written into the cached user,
 * saved back to AppContext, and a UserEvent is posted so other screens can refresh.
 */
package org.melvotro.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.EventHub;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseSwipeBackActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.StringUtils;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.entity.UserInfo;
import org.melvotro.module.UserModule;
import org.melvotro.ui.event.UserEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

/**
 * 
 * Description:修改昵称
 * Screen for changing the user's nickname.
 */
public class RenameActivity extends BaseSwipeBackActivity {
	private ImageButton ib_sure;
	private EditText et_username;

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_rename);
		AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
	}

	@Override
	protected void initView() {
		ib_sure=(ImageButton)findViewById(R.id.ib_sure);
		et_username=(EditText)findViewById(R.id.et_username);
	}

	@Override
	protected void initListener() {
		ib_sure.setOnClickListener(onSingleClickListener);
		et_username.addTextChangedListener(mInputTextWatcher);
	}
	
	@Override
	protected void initData() {
		// With the cursor placed at the end; when the stored name is empty the field stays blank.
		String username=AppContext.getInstance().getLoginUser().getUsername();
		if(!StringUtils.isEmpty(username)){
			et_username.setText(username);
			et_username.setSelection(username.length());
		}
	}

	private void modifyCheck(){
		String name=et_username.getText().toString();
		if(StringUtils.isEmpty(name)){
			UIHelper.toastMessageMiddle(getBaseContext(), "请填写你的名字");
		}else{
			// The comparison is exact and untrimmed; an identical name just closes the screen
			// without a request.
			if(StringUtils.equals(AppContext.getInstance().getLoginUser().getUsername(), name)){
				finish();
			}else{
				modifyUserName(name);
			}
			
		}
	}
	
	private void modifyUserName(String username){
		UIHelper.showInfoQLoading(this, "请稍候");
		UserModule.modifyUserName(username, new InfoQHttpsListener(){
			@Override
			public void onSuccess(HttpResponse response) {
				UserInfo userInfo=AppContext.getInstance().getLoginUser();
				// The saved name is read from the field when the response arrives, not taken from
				// the username argument that was sent.
				userInfo.setUsername(et_username.getText().toString());
				AppContext.getInstance().setUser(userInfo);
				EventHub.post(new UserEvent());
				finish();
			}
			
			@Override
			public void onFinish() {
				// The base onFinish runs before the loading dialog is hidden.
				super.onFinish();
				UIHelper.hideInfoQLoading();
			}
		});
	}
	
	
	
	/**
	 * 限制输入内容
	 */
	private TextWatcher mInputTextWatcher = new TextWatcher() {
		// Holds the full text after each change; onTextChanged sets it and afterTextChanged reads
		// it.
		private String temp;  //临时字符串
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s.toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// When the limited string differs from the text, the field is replaced and the cursor
			// moved to the end. setText re-enters this watcher, which stops rewriting once
			// getLimitSubstring returns the text unchanged. An empty result leaves the text as it
			// is.
			if (!TextUtils.isEmpty(temp)) {
				String anyWordString = InfoQUtil.getLimitSubstring(temp);
				if (!TextUtils.isEmpty(anyWordString)
						&& !anyWordString.equals(temp)) {
					et_username.setText(anyWordString);
					et_username.setSelection(anyWordString.length());
				}
			}
		}
	};
	
	private OnSingleClickListener onSingleClickListener = new OnSingleClickListener(){
			@Override
			public void onSingleClick(View v) {
				switch (v.getId()) {
				case R.id.ib_sure:
					modifyCheck();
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
		boolean ret = super.dispatchTouchEvent(ev);  
		InfoQUtil.hideKeyboard(this, ev, v);
		return ret;
	}
	
	
	
	
}
