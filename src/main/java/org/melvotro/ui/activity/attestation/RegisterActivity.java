/*
 * Registers a new email account in two taps. The verify button requests an emailed code and starts
 * a TimeCount countdown shown on that button. The register button then sends email, password and
 * code to UserModule.registerAccount. Both taps run the same validation in actionVerification,
 * which records the email when a code is requested and the code when registering; these fields
 * carry values from the first tap to the second. The activity is the TimeCount listener, so onTick
 * and onFinish relabel the verify button, and a successful registration is treated as a login
 * through AppContext.LoginSuccess with the intent's isUserTab flag.
 */
package org.melvotro.ui.activity.attestation;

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
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.UserDTO;
import org.melvotro.module.UserModule;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;
import org.melvotro.util.TimeCount;

/**
 * <p/>
 * 注册页
 */
@SuppressWarnings("all")
public class RegisterActivity extends BaseSwipeBackActivity implements TimeCount.TimeCountListener {

    private EditText et_email,et_password,et_password_confirm,et_code;
    private Button btn_verification,btn_register;
    private TimeCount timeCount;
    private boolean isUserTab;
    /**
     * email is set only when a code is requested, while password and code are set during
     * validation; actionRegister reads all three.
     */
    private String email,password,code;
    private Logger logger = LoggerFactory.getLogger(RegisterActivity.class);
    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_register);
        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        AppContext.getInstance().addLoginActivity(this);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_verification = (Button) findViewById(R.id.btn_verification);
        btn_register = (Button) findViewById(R.id.btn_register);
        // Built once per activity and reused for every code request, with this activity receiving
        // its ticks.
        timeCount = new TimeCount(Constants.MILLIS_IN_FUTURE, Constants.COUNT_DOWN_INTERVAL, this);
    }

    @Override
    protected void initListener() {
        btn_register.setOnClickListener(onSingleClickListener);
        btn_verification.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        isUserTab = getIntent().getBooleanExtra(Constants.USER_TAB_LOGIN_ACTIVITY, false);
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would go on relabelling the closed screen's button.
        timeCount.cancel();
        AppContext.getInstance().removeLoginActivity(this);
        super.onDestroy();
    }

    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_verification:
                    actionVerification(true);
                    break;
                case R.id.btn_register:
                    actionVerification(false);
                    break;
            }
        }
    };

    /**
     * 验证密码
     */
    private void actionVerification(boolean isGetCode) {
        // The email, password and confirmation checks run for both buttons, so even requesting a
        // code needs a valid, matching password pair. Checks stop at the first failure. For
        // example, password "abcdef" with confirmation "abcdeg" passes every length check and, if
        // InfoQUtil.passwdCheck returns false, fails on the mismatch. A true result from
        // passwdCheck rejects the password with the pass_check string.
        password = et_password.getText().toString().trim();
        String passwordConfirm = et_password_confirm.getText().toString().trim();
        if (StringUtils.isEmpty(et_email.getText().toString().trim())) {
            UIHelper.toastMessage(this, "邮箱账号不能为空");
            return;
        } else if (!StringUtils.isEmail(et_email.getText().toString().trim())) {
            UIHelper.toastMessage(this, "邮箱账号格式不正确");
            return;
        } else if (StringUtils.isEmpty(password)) {
            UIHelper.toastMessage(this, "输入密码不能为空");
            return;
        } else if(password.length()<6){
            UIHelper.toastMessage(this,"输入密码不能少于6位");
            return;
        } else if(password.length()>16){
            UIHelper.toastMessage(this, "输入密码不能多于16位");
            return;
        } else if (StringUtils.isEmpty(passwordConfirm)) {
            UIHelper.toastMessage(this, "确认密码不能为空");
            return;
        } else if(passwordConfirm.length()<6){
            UIHelper.toastMessage(this, "确认密码不能少于6位");
            return;
        } else if(passwordConfirm.length()>16){
            UIHelper.toastMessage(this, "确认密码不能多于16位");
            return;
        } else if (InfoQUtil.passwdCheck(password)) {
            UIHelper.toastMessage(this, getResources().getString(R.string.pass_check));
            return;
        } else if (!StringUtils.equals(password, passwordConfirm)) {
            UIHelper.toastMessage(this, "两次密码输入不一致");
            return;
        } else if (isGetCode) {
            // Recorded here so registration can later compare it with the field and reject an
            // address edited after the code was sent.
            email = et_email.getText().toString().trim();
            //获取邮箱验证码
            btn_verification.setSelected(true);
            // Disabling the button before starting the countdown blocks repeated requests until
            // onFinish re-enables it; the literal label covers the gap before the first onTick.
            btn_verification.setEnabled(false);
            btn_verification.setText("60");
            timeCount.start();
            getEmailCode();
        } else if(!isGetCode){
            // Registration also needs a non-empty code and an email field still equal to the
            // address recorded when the code was requested.
            code = et_code.getText().toString().trim();
            //验证验证码准确性
            if(StringUtils.isEmpty(code)){
                UIHelper.toastMessage(this,"验证码不能为空");
                return;
            }else if(!StringUtils.equals(email,et_email.getText().toString().trim())){
                UIHelper.toastMessage(this,"邮箱跟验证码不匹配");
                return;
            }
            actionRegister();
        }
    }

    /**
     * 获取邮箱验证码
     */
    private void getEmailCode(){
        final String emails = et_email.getText().toString().trim();
        UserModule.getEmailCode(emails, new InfoQHttpsListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                UIHelper.toastMessage(RegisterActivity.this,"验证码已发送到邮箱");
            }
            @Override
            public void onFailure(HttpError error) {
                // Cancelling stops the countdown, and TimeCount.onFinish is then called directly
                // so its finish handling runs now instead of when the time runs out.
                timeCount.cancel();
                timeCount.onFinish();
                logger.e("HttpError---"+error.toString());
                UIHelper.toastMessage(RegisterActivity.this,error.toString());
                if (StringUtils.isNotEmpty(error.getMessage())){
                    UIHelper.toastMessage(RegisterActivity.this,error.getMessage());
                }else{
                    super.onFailure(error);
                }
            }
        });
    }

    /**
     * 邮箱注册
     */
    private void actionRegister() {
        // Uses the fields stored by actionVerification rather than rereading the form; the email
        // was already compared with the field there. onStart and onFinish show and hide the
        // loading dialog, and on success the UserDTO goes to AppContext.LoginSuccess before the
        // success toast.
        UserModule.registerAccount(email, password, code, new InfoQHttpsListener() {
            @Override
            public void onStart() {
                UIHelper.showInfoQLoading(RegisterActivity.this, "正在注册");
                super.onStart();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                UserDTO userDTO = response.convert(UserDTO.class);
                AppContext.getInstance().LoginSuccess(userDTO, isUserTab);
                UIHelper.toastMessage(RegisterActivity.this,"注册成功");
            }

            @Override
            public void onFailure(HttpError error) {
                logger.e("错误信息-----"+error.toString());
                UIHelper.toastMessage(RegisterActivity.this,error.getMessage());
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                UIHelper.hideInfoQLoading();
                super.onFinish();
            }
        });

    }



    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 42,700 ms left shows "42s".
        btn_verification.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // Undoes the selected, disabled and counting state set when a code was requested.
        btn_verification.setSelected(false);
        btn_verification.setEnabled(true);
        btn_verification.setText("验证");
    }

    /**
     * Focus is captured before dispatch because the touch can move it, so InfoQUtil.hideKeyboard
     * gets the view focused when the touch arrived. The result of super is returned unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        InfoQUtil.hideKeyboard(this, ev, v);
        return ret;
    }

}
