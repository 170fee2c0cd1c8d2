/*
 * Runs the last step of an email password reset: it takes the code and email passed in by
 * ResetActivity, checks a new password and submits all three to the server. isResetPwd applies the
 * local password rules, and only if they all pass does actionResetPwd make the request. On success
 * it shows a message, opens EmailLoginActivity with the isUserTab flag passed on, and calls
 * AppContext.LoginOutSuccess. The screen registers itself with AppContext in initView and removes
 * itself in onDestroy.
 */
package org.melvotro.ui.activity.attestation;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseSwipeBackActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.StringUtils;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.module.UserModule;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

/**
 * Description : 重置密码页面
 */
public class ResetPasswordActivity extends BaseSwipeBackActivity {
    private EditText et_password;//输入密码

    private Button btn_done;//完成

    private boolean isUserTab;
    private String code;//验证码
    private String email;//邮箱账号

    /**
     * Only the done button uses this listener, so it needs no check of the view id.
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            isResetPwd();
        }
    };

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_reset_password);
        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        AppContext.getInstance().addLoginActivity(this);

        et_password = (EditText) findViewById(R.id.et_password);
        btn_done = (Button) findViewById(R.id.btn_done);

    }

    @Override
    protected void initListener() {
        btn_done.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        // getStringExtra yields null for a missing extra, so code and email are null if this
        // screen is opened without them.
        isUserTab = getIntent().getBooleanExtra(Constants.USER_TAB_LOGIN_ACTIVITY, false);
        code = getIntent().getStringExtra(Constants.RESET_PWD_EMAIL_CODE);
        email = getIntent().getStringExtra(Constants.RESET_PWD_EMAIL_NAME);
    }

    /**
     * 判断能否重置密码
     */
    private void isResetPwd() {
        // The checks run in order and stop at the first failure; the password is trimmed first, so
        // surrounding spaces neither count toward the length nor get sent.
        String password = et_password.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            UIHelper.toastMessage(this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        } else if (password.length() < 6) {
            UIHelper.toastMessage(this, "\u5bc6\u7801\u4e0d\u80fd\u5c11\u4e8e6\u4f4d");
            return;
        } else if (password.length() > 16) {
            UIHelper.toastMessage(this, "\u5bc6\u7801\u4e0d\u80fd\u591a\u4e8e16\u4f4d");
            return;
        } else if (InfoQUtil.passwdCheck(password)) {
            UIHelper.toastMessage(this, getResources().getString(R.string.pass_check));
            return;
        }
        actionResetPwd(password);
    }

    /**
     * 操作重置密码
     */
    private void actionResetPwd(String password) {
        // The email and code are sent as received, with no further check here.
        UserModule.resetPwd(email, code, password, new InfoQHttpsListener() {
            @Override
            public void onStart() {
                UIHelper.showInfoQLoading(ResetPasswordActivity.this, "\u6b63\u5728\u63d0\u4ea4");
                super.onStart();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                UIHelper.toastMessage(ResetPasswordActivity.this, "\u91cd\u7f6e\u5bc6\u7801\u6210\u529f");
                // The flag received from ResetActivity is passed on again, so the login screen
                // gets the same value the reset flow started with.
                startActivity(new Intent(ResetPasswordActivity.this, EmailLoginActivity.class).putExtra(Constants.USER_TAB_LOGIN_ACTIVITY, isUserTab));
                AppContext.getInstance().LoginOutSuccess(null);
            }

            @Override
            public void onFailure(HttpError error) {
                if (StringUtils.isNotEmpty(error.getMessage())) {
                    UIHelper.toastMessage(ResetPasswordActivity.this, error.getMessage());
                } else {
                    // When the server gives no message, the listener's default failure handling is
                    // used instead.
                    super.onFailure(error);
                }
            }

            @Override
            public void onFinish() {
                UIHelper.hideInfoQLoading();
                super.onFinish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        AppContext.getInstance().removeLoginActivity(this);
        super.onDestroy();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch, since the touch may move it and hideKeyboard needs
        // the view focused at the time of the touch.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        InfoQUtil.hideKeyboard(this, ev, v);
        return ret;
    }
}
