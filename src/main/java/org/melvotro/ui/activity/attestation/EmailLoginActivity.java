/*
 * Validates an email and password typed into the login form and sends them to
 * UserModule.emailLogin. The returned UserDTO goes to AppContext.LoginSuccess together with the
 * isUserTab flag read from the launching intent. Register and forgot-password taps open
 * RegisterActivity and ResetActivity, forwarding the same flag so each screen of the flow passes
 * on the same value. The activity registers itself with AppContext while its views are set up and
 * unregisters in onDestroy, and every touch also passes through dispatchTouchEvent so InfoQUtil
 * can dismiss the keyboard.
 */
package org.melvotro.ui.activity.attestation;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
import org.melvotro.dto.UserDTO;
import org.melvotro.module.UserModule;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

/**
 * <p/>
 * 邮箱登录页
 */
@SuppressWarnings("all")
public class EmailLoginActivity extends BaseSwipeBackActivity {

    private Button btn_login;
    private ImageButton ibtn_back;
    private TextView tv_register, tv_forgot_password;
    private EditText et_password, et_email;
    /**
     * Copied from the intent extra in initData, false when the extra is absent, and passed on to
     * every screen and login call started from here.
     */
    private boolean isUserTab;
    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_email_login);
        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));

    }

    @Override
    protected void initView() {
        // Paired with removeLoginActivity in onDestroy, so AppContext holds this activity only
        // between view setup and destruction.
        AppContext.getInstance().addLoginActivity(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
        et_password = (EditText) findViewById(R.id.et_password);
        et_email = (EditText) findViewById(R.id.et_email);
    }

    @Override
    protected void initListener() {
        btn_login.setOnClickListener(onSingleClickListener);
        ibtn_back.setOnClickListener(onSingleClickListener);
        tv_register.setOnClickListener(onSingleClickListener);
        tv_forgot_password.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() throws Exception {
        isUserTab = getIntent().getBooleanExtra(Constants.USER_TAB_LOGIN_ACTIVITY, false);
    }

    @Override
    protected void onDestroy() {
        AppContext.getInstance().removeLoginActivity(this);
        super.onDestroy();
    }

    /**
     * One listener serves all four clickable views; the switch dispatches on view id, and an id
     * not listed does nothing.
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_back:
                    onBackPressed();
                    break;
                case R.id.tv_register://注册
                    actionRegister();
                    break;
                case R.id.tv_forgot_password://重置密码
                    actionForgotPassword();
                    break;
                case R.id.btn_login: //登录
                    isLogin();
                    break;
            }
        }
    };

    private void actionRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra(Constants.USER_TAB_LOGIN_ACTIVITY, isUserTab);
        startActivity(intent);
    }

    private void actionForgotPassword() {
        Intent intent = new Intent(this, ResetActivity.class);
        intent.putExtra(Constants.USER_TAB_LOGIN_ACTIVITY, isUserTab);
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns, so only one
     * message appears per tap. Both fields are trimmed first, so a password of " abc12 " counts as
     * 5 characters and is rejected as too short; lengths 6 to 16 inclusive pass.
     */
    private void isLogin() {
        String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (StringUtils.isEmpty(email)) {
            UIHelper.toastMessage(this, "邮箱账号不能为空");
            return;
        } else if (!StringUtils.isEmail(email)) {
            UIHelper.toastMessage(this, "邮箱账号格式不正确");
            return;
        } else if (StringUtils.isEmpty(password)) {
            UIHelper.toastMessage(this, "密码不能为空");
            return;
        } else if(password.length()<6){
            UIHelper.toastMessage(this, "密码不能少于6位");
            return;
        } else if(password.length()>16){
            UIHelper.toastMessage(this, "密码不能多于16位");
            return;
        }else {
            //邮箱登录API
            httpLogin(email, password);
        }
    }

    /**
     * 邮箱登录API
     *
     * @param email
     * @param password
     */
    private void httpLogin(String email, String password) {
        // onStart shows the loading dialog and onFinish hides it. onSuccess converts the body to
        // UserDTO and leaves the rest of the login to AppContext.LoginSuccess, while onFailure
        // shows the error's message as a toast.
        UserModule.emailLogin(email, password, new InfoQHttpsListener() {

            @Override
            public void onStart() {
                UIHelper.showInfoQLoading(EmailLoginActivity.this, "正在登录");
                super.onStart();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                UserDTO userDTO = response.convert(UserDTO.class);
                AppContext.getInstance().LoginSuccess(userDTO, isUserTab);
            }

            @Override
            public void onFailure(HttpError error) {
                UIHelper.toastMessage(EmailLoginActivity.this, error.getMessage());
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
     * The focused view is read before super.dispatchTouchEvent because dispatching the touch can
     * move focus, so hideKeyboard gets the view that had focus when the touch arrived. The result
     * of super is returned unchanged, so event handling is not altered.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        InfoQUtil.hideKeyboard(this, ev, v);
        return ret;
    }

}
