/*
 * Entry screen of the login flow, offering QQ, WeChat and Sina Weibo sign-in through OpenLogin and
 * an email option that opens EmailLoginActivity. A third-party login reports to
 * platformActionListener, whose onComplete posts otherLogin. otherLogin sends the platform to
 * UserModule.otherLogin and hands the resulting UserDTO to AppContext.LoginSuccess with the
 * isUserTab flag from the launching intent. In initData the config is requested and then read by
 * setIconConfig to hide or show the QQ and Sina entries; the WeChat entry is never hidden here.
 * Closing, by button or back key, uses a slide-down animation.
 */
package org.melvotro.ui.activity.attestation;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseActivity;
import io.ganguo.library.util.NetworkUtils;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.Tasks;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;
import io.ganguo.opensdk.login.OpenLogin;

import java.util.HashMap;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.UserDTO;
import org.melvotro.entity.ConfigDataInfo;
import org.melvotro.module.UserModule;
import org.melvotro.ui.enums.LoginAndShare;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.ConfigUtil;
import org.melvotro.util.InfoQUtil;

/**
 * <p/>
 * 登录主页
 */
@SuppressWarnings("all")
public class LoginHomeActivity extends BaseActivity {

    private LinearLayout ll_login_qq, ll_login_wechat, ll_login_sina;
    private TextView tv_phone_login;
    private ImageButton ibtn_close;
    /**
     * Read from the intent extra in initData, false when absent; forwarded to EmailLoginActivity
     * and to LoginSuccess.
     */
    private boolean isUserTab;
    private Logger logger = LoggerFactory.getLogger(LoginHomeActivity.class);
    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_home_login);
    }

    @Override
    protected void initView() {
        // Paired with removeLoginActivity in onDestroy.
        AppContext.getInstance().addLoginActivity(this);
        // The login entries use the ll_share_* layout ids, and the click switch below matches on
        // those same ids.
        ll_login_qq = (LinearLayout) findViewById(R.id.ll_share_qq);
        ll_login_wechat = (LinearLayout) findViewById(R.id.ll_share_wechat);
        ll_login_sina = (LinearLayout) findViewById(R.id.ll_share_sina);
        tv_phone_login = (TextView) findViewById(R.id.tv_phone_login);
        ibtn_close = (ImageButton) findViewById(R.id.ibtn_close);
    }

    @Override
    protected void initListener() {
        ll_login_qq.setOnClickListener(onSingleClickListener);
        ll_login_wechat.setOnClickListener(onSingleClickListener);
        ll_login_sina.setOnClickListener(onSingleClickListener);
        tv_phone_login.setOnClickListener(onSingleClickListener);
        ibtn_close.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        // setIconConfig runs right after this call; if ConfigUtil.getConfig() still returns null
        // at that point, the QQ and Sina entries are hidden.
        ConfigUtil.getInstance().getConfigData();
        isUserTab = getIntent().getBooleanExtra(Constants.USER_TAB_LOGIN_ACTIVITY, false);
        setIconConfig();
    }

    @Override
    protected void onDestroy() {
        AppContext.getInstance().removeLoginActivity(this);
        super.onDestroy();
    }

    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_close: //关闭
                    ExitLogin();
                    break;
                case R.id.tv_phone_login://邮箱登录
                    LoginEmail();
                    break;
                case R.id.ll_share_sina://新浪微博登录
                    LoginSina();
                    break;
                case R.id.ll_share_wechat://微信登录
                    LoginWeChat();
                    break;
                case R.id.ll_share_qq://QQ登录
                    LoginQQ();
                    break;
            }
        }
    };

    /**
     * 邮箱登录
     */
    private void LoginEmail() {
        Intent intent = new Intent(this, EmailLoginActivity.class);
        intent.putExtra(Constants.USER_TAB_LOGIN_ACTIVITY, isUserTab);
        startActivity(intent);
    }

    /**
     * 新浪微博登录
     */
    private void LoginSina() {
        Login(LoginAndShare.SINA);
    }

    /**
     * 微信登录
     */
    private void LoginWeChat() {
        Login(LoginAndShare.WECHAT);
    }

    /**
     * QQ登录
     */
    private void LoginQQ() {
        Login(LoginAndShare.QQ);
    }

    /**
     * 获取登录需要用的数据 一键登录（必须判断是否安装微信）
     *
     * @param login
     */
    private void Login(LoginAndShare login) {
        // Connectivity is checked first, so no platform is contacted while offline. With the three
        // callers here, the final else is reached only when WeChat is chosen and
        // InfoQUtil.isWechatPackages returns false, which is why its toast asks for WeChat to be
        // installed. QQ and Sina have no such check.
        if (!NetworkUtils.isNetworkConnected(this)){
            UIHelper.toastMessage(this,"网络好像有问题哦～");
        }else if(login == LoginAndShare.QQ){
            //QQ登录
            OpenLogin.loginQQ(this,platformActionListener);

        }else if(login == LoginAndShare.SINA){
            //新浪微博登录
            OpenLogin.loginSinaWeibo(this,platformActionListener);
        }else if(login == LoginAndShare.WECHAT
                && InfoQUtil.isWechatPackages(this)){
            //微信登录
            OpenLogin.loginWechat(this, platformActionListener);
        }else{
            UIHelper.toastMessage(this,"请先安装微信！");
        }
    }

    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(final Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            // Only the platform name and the PlatformDb profile fields are logged here; the server
            // request is made from the Platform object in otherLogin.
            logger.e("登录成功----"+platform.getName());
            PlatformDb platDB = platform.getDb();
            logger.e(platDB.getUserGender()) ;     // 获取用户性别
            logger.e(platDB.getUserIcon());              // 获取用户头像
            logger.e(platDB.getUserId());                // 获取用户ID
            logger.e(platDB.getUserName());              // 获取用户昵称
            // otherLogin is posted through Tasks.handler() rather than called directly. The
            // request and its loading dialog therefore start on that handler's thread instead of
            // the SDK callback's thread.
            Tasks.handler().post(new Runnable() {
                @Override
                public void run() {
                    otherLogin(platform);
                }
            });
        }
        // A failed or cancelled platform login only logs, with no toast, and the screen stays
        // open.
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            logger.e("登录失败----"+platform.getName());
        }
        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    private void ExitLogin(){
        finish();
        // Called after finish() so the exit uses the bottom slide animations instead of the
        // default transition; onBackPressed applies the same pair so both exits look alike.
        overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_slide_out_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_slide_out_bottom);
    }

    /**
     * 三方登录
     *
     * @param platform
     */
    private void otherLogin(final Platform platform) {
        // Mirrors the email login callbacks, except that onFailure only logs at debug level before
        // delegating to the superclass, so this screen shows no toast of its own.
        UserModule.otherLogin(platform, new InfoQHttpsListener() {
            @Override
            public void onStart() {
                UIHelper.showInfoQLoading(LoginHomeActivity.this,"正在登录");
                super.onStart();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                UserDTO userDTO = response.convert(UserDTO.class);
                AppContext.getInstance().LoginSuccess(userDTO,isUserTab);

            }

            @Override
            public void onFailure(HttpError error) {
                logger.d("登录失败----"+"onFailure"+error.toString());
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                UIHelper.hideInfoQLoading();
                super.onFinish();
            }
        });
    }

    /**
     * 设置三方登录icon显示
     */
    private void setIconConfig() {
        // When no config is loaded, both the QQ and Sina entries are hidden, while WeChat stays as
        // laid out.
        ConfigDataInfo config = ConfigUtil.getInstance().getConfig();
        if (config == null) {
            ll_login_qq.setVisibility(View.GONE);
            ll_login_sina.setVisibility(View.GONE);
        } else {
            setIconVisible(config);
        }
    }

    /**
     * 设置进行icon显示
     * @param config
     */
    private void setIconVisible(ConfigDataInfo config) {
        // Only an exact "no" hides an entry, and any other value such as "yes" shows it. An entry
        // hidden earlier therefore becomes visible again when the value changes.
        if (StringUtils.equals(config.getQq(), "no")) {
            ll_login_qq.setVisibility(View.GONE);
        } else {
            ll_login_qq.setVisibility(View.VISIBLE);
        }
        if (StringUtils.equals(config.getWeibo(), "no")) {
            ll_login_sina.setVisibility(View.GONE);
        } else {
            ll_login_sina.setVisibility(View.VISIBLE);
        }
    }
}
