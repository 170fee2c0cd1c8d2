/*
 * Hosts three tabs (home, newest, user) that share one content frame. Taps on the tab frames and
 * SwitchTabEvent both go through setImageButtonState, which marks one button selected and shows
 * that tab's fragment in frl_content, and the user tab opens login when there is no user. setDot
 * fills the user tab badge from a cached JSON value keyed by the user id and runs again on each
 * LoginEvent. initData also calls ConfigUtil and QiniuManage before selecting the home tab and
 * setting the badge.
 */
package org.melvotro.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.ganguo.library.ui.extend.BaseFragmentActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.ExitUtil;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.gson.GsonUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.NotificationNumDTO;
import org.melvotro.ui.activity.attestation.LoginHomeActivity;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.LoginEvent;
import org.melvotro.ui.event.SwitchTabEvent;
import org.melvotro.ui.fragment.FragmentHome;
import org.melvotro.ui.fragment.FragmentNewest;
import org.melvotro.ui.fragment.FragmentUser;
import org.melvotro.util.ConfigUtil;
import org.melvotro.util.InfoQUtil;
import org.melvotro.util.QiniuManage;

public class MainActivity extends BaseFragmentActivity {
	private final Logger logger = LoggerFactory.getLogger(MainActivity.class);
	/**
	 * 首页
	 */
	private FrameLayout fly_home;
	/**
	 * 最新
	 */
	private FrameLayout fly_newest;
	/**
	 * 我的
	 */
	private FrameLayout fly_user;
	/**
	 * 首页按钮
	 */
	private ImageButton ibtn_home;
	/**
	 * 最新按钮
	 */
	private ImageButton ibtn_newest;
	/**
	 * 我的按钮
	 */
	private ImageButton ibtn_user;

	private TextView tv_user_dot;

	/**
	 * The listener is attached to the FrameLayouts around the buttons, so the ids matched here are
	 * the frame ids, not the ImageButton ids.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fly_home:
				setImageButtonState(Page.HOME);
				break;
			case R.id.fly_newest:
				setImageButtonState(Page.NEWNST);
				break;
			case R.id.fly_user:
				setImageButtonState(Page.USER);
				break;
			}
		}
	};

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_main);
		AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
	}

	@Override
	protected void initView() {
		tv_user_dot = (TextView) findViewById(R.id.tv_user_dot);

		fly_home = (FrameLayout) findViewById(R.id.fly_home);
		fly_newest = (FrameLayout) findViewById(R.id.fly_newest);
		fly_user = (FrameLayout) findViewById(R.id.fly_user);

		ibtn_home = (ImageButton) findViewById(R.id.ibtn_home);
		ibtn_newest = (ImageButton) findViewById(R.id.ibtn_newest);
		ibtn_user = (ImageButton) findViewById(R.id.ibtn_user);
	}

	@Override
	protected void initListener() {
		fly_home.setOnClickListener(onClick);
		fly_newest.setOnClickListener(onClick);
		fly_user.setOnClickListener(onClick);
	}

	@Override
	protected void initData() {
		// 获取配置信息
		ConfigUtil.getInstance().getConfigData();	
		// 获取七牛PuclicToken
		QiniuManage.getInstance().getQiniuToken();
		// Home is selected first on every start, before the badge is set.
		setImageButtonState(Page.HOME);
		setDot();
	}

	/**
	 * Public accessor for the badge view, which setDot in this class also writes.
	 */
	public TextView getDot() {
		return tv_user_dot;
	}

	/**
	 * 选项卡控件状态切换
	 */
	private void setImageButtonState(Page page) {
		if (page == Page.HOME) {
			ibtn_home.setSelected(true);
			ibtn_newest.setSelected(false);
			ibtn_user.setSelected(false);
			// Every branch replaces the content of the same container, frl_content, through the
			// base class's showFragment.
			showFragment(R.id.frl_content, FragmentHome.class);

		} else if (page == Page.NEWNST) {
			ibtn_home.setSelected(false);
			ibtn_newest.setSelected(true);
			ibtn_user.setSelected(false);
			showFragment(R.id.frl_content, FragmentNewest.class);
		} else {
			// The user tab needs a user object. When getLoginUser returns null, the login screen
			// opens instead, and the button selection and fragment stay as they were.
			if (AppContext.getInstance().getLoginUser() != null) {
				ibtn_home.setSelected(false);
				ibtn_newest.setSelected(false);
				ibtn_user.setSelected(true);
				showFragment(R.id.frl_content, FragmentUser.class);
			} else {
				actionLogin();
			}
		}
	}

	/**
	 * 显示登录Activity
	 *
	 */
	private void actionLogin() {
		Intent intent = new Intent(this, LoginHomeActivity.class);
		// The intent carries USER_TAB_LOGIN_ACTIVITY set to true, and the bottom-slide animation
		// replaces the default transition.
		intent.putExtra(Constants.USER_TAB_LOGIN_ACTIVITY, true);
		startActivity(intent);
		overridePendingTransition(R.anim.abc_slide_in_bottom,
				R.anim.abc_slide_out_top);
	}

	@Override
	public void onBackPressed() {
		// Back is handed to ExitUtil.exitByDoublePressed instead of super, so the default back
		// handling never runs here.
		ExitUtil.exitByDoublePressed(getAppContext());
	}

	/**
	 * 切换页面
	 *
	 * @param event
	 */
	@Subscribe
	public void onSwitchTabEvent(SwitchTabEvent event) {
		// A null event or page is ignored. The tab stays unchanged.
		if (event != null && event.getPage() != null)
			setImageButtonState(event.getPage());
	}

	/**
	 * 用户登录成功
	 *
	 * @param loginEvent
	 */
	@Subscribe
	public void onLoginEvent(LoginEvent loginEvent) {
		// Refreshes the badge for the user who just signed in, and the selected tab is left
		// unchanged.
		setDot();
	}

	/**
	 * 设置tabbar消息数量
	 */
	private void setDot() {
		// A signed-out state hides the badge. When signed in, the cache key is
		// USER_MESSAGE_NUM_CACHE_DATA followed by the user id, so with id "42" the key is that
		// constant plus "42" and each user's count is kept apart. With nothing cached, the badge's
		// visibility is left as it was.
		if (!AppContext.getInstance().isLogined()) {
			tv_user_dot.setVisibility(View.GONE);
		} else {
			String MESSAGE_DATA_KEY = Constants.USER_MESSAGE_NUM_CACHE_DATA
					+ AppContext.getInstance().getLoginUser().getId();
			String message = InfoQUtil.getGCache(MESSAGE_DATA_KEY);
			if (StringUtils.isNotEmpty(message)) {
				NotificationNumDTO dto = GsonUtils.fromJson(message,
						NotificationNumDTO.class);
				InfoQUtil.setDotHint(dto, tv_user_dot);
			}
		}
	}
}
