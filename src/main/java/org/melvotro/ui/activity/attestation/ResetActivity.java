/*
 * Runs the first step of an email password reset: the user enters an email, requests a code, then
 * types the code and continues. isVerificationCode checks the email, locks the code button and
 * starts a countdown, while getVerificationCode asks the server to mail a code. The countdown
 * relabels the button through onTick and restores it in onFinish. actionNext checks both fields,
 * postValidateCode has the server confirm the email and code pair, and only on success does
 * actionResetPasswordActivity open ResetPasswordActivity. The screen registers itself with
 * AppContext in initView and removes itself in onDestroy.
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
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.module.UserModule;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;
import org.melvotro.util.TimeCount;

/**
 * Description :输入验证码( 或者email账号 )页面
 */
public class ResetActivity extends BaseSwipeBackActivity implements TimeCount.TimeCountListener {
    private Logger logger = LoggerFactory.getLogger(ResetActivity.class);

    private Button btn_next;//下一步

    private EditText et_code;

    private EditText et_email;

    private Button btn_get_code;

    /**
     * Read from the intent in initData, false when the extra is absent, and only passed on to the
     * next screen.
     */
    private boolean isUserTab;
    /**
     * Written by both isVerificationCode and actionNext, so the email forwarded is the one read
     * when Next was last pressed, not the one the code was requested for.
     */
    private String emails;
    /**
     * Created in initView with this activity as its listener, which is why onTick and onFinish
     * below drive the button label.
     */
    private TimeCount timeCount;
    private String code;//验证码

    /**
     * One listener serves both buttons and picks the action by view id; ids other than the two
     * buttons are ignored.
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_get_code://获取验证码
                    isVerificationCode();
                    break;
                case R.id.btn_next://下一步
                    actionNext();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_reset);
        AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        // Paired with removeLoginActivity in onDestroy so AppContext does not keep a reference to
        // a destroyed screen.
        AppContext.getInstance().addLoginActivity(this);
        btn_next = (Button) findViewById(R.id.btn_next);
        et_code = (EditText) findViewById(R.id.et_code);
        et_email = (EditText) findViewById(R.id.et_email);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);

        timeCount = new TimeCount(Constants.MILLIS_IN_FUTURE, Constants.COUNT_DOWN_INTERVAL, this);
    }

    @Override
    protected void initListener() {
        btn_next.setOnClickListener(onSingleClickListener);
        btn_get_code.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        isUserTab = getIntent().getBooleanExtra(Constants.USER_TAB_LOGIN_ACTIVITY, false);
    }

    /**
     * 进行下一步操作
     */
    private void actionNext() {
        // code and emails are kept in fields because actionResetPasswordActivity reads them after
        // the asynchronous validation succeeds. The checks run in order, so only the first failing
        // one shows a message.
        code = et_code.getText().toString().trim();
        emails = et_email.getText().toString().trim();
        if (StringUtils.isEmpty(emails)) {
            UIHelper.toastMessage(this, "\u90ae\u7bb1\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        } else if (!StringUtils.isEmail(emails)) {
            UIHelper.toastMessage(this, "\u90ae\u7bb1\u8d26\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
            return;
        } else if (StringUtils.isEmpty(code)) {
            UIHelper.toastMessage(this, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
            return;
        }

        // Only the email is passed; the code is read from the field set at the top of actionNext.
        postValidateCode(emails);
    }

    /**
     * 跳转到重置密码界面
     */
    private void actionResetPasswordActivity() {
        // All three extras are read back by ResetPasswordActivity.initData under the same keys.
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.putExtra(Constants.USER_TAB_LOGIN_ACTIVITY, isUserTab);
        intent.putExtra(Constants.RESET_PWD_EMAIL_CODE, code);
        intent.putExtra(Constants.RESET_PWD_EMAIL_NAME, emails);
        startActivity(intent);
    }

    /**
     * 校验邮箱并获取验证码
     */
    private void isVerificationCode() {
        emails = et_email.getText().toString().trim();
        if (StringUtils.isEmpty(emails)) {
            UIHelper.toastMessage(this, "\u90ae\u7bb1\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        } else if (!StringUtils.isEmail(emails)) {
            UIHelper.toastMessage(this, "\u90ae\u7bb1\u8d26\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
            return;
        }
        // The button stays disabled until this activity's onFinish runs, so no second request can
        // be sent while the countdown is going.
        btn_get_code.setSelected(true);
        btn_get_code.setEnabled(false);
        // The countdown starts before the request is sent, so the button is locked even while the
        // request is still in flight.
        timeCount.start();
        getVerificationCode(emails);
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(String email) {
        UserModule.getResetPwdEmailCode(email, new InfoQHttpsListener() {

            @Override
            public void onSuccess(HttpResponse response) {
                UIHelper.toastMessage(ResetActivity.this, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u5230\u90ae\u7bb1");
            }

            @Override
            public void onFailure(HttpError error) {
                // On a failed request the countdown is stopped and its finish step run at once,
                // instead of making the user wait out the full interval before asking again.
                timeCount.cancel();
                timeCount.onFinish();
                if (StringUtils.isNotEmpty(error.getMessage())) {
                    UIHelper.toastMessage(ResetActivity.this, error.getMessage());
                } else {
                    // With no server message, the listener's default failure handling takes over.
                    super.onFailure(error);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 验证邮箱和验证码是否匹配
     *
     * @param emails email
     */
    private void postValidateCode(String emails) {
        // The loading indicator is shown in onStart and hidden in onFinish, so it is dismissed on
        // success and on failure alike.
        UserModule.postValidateData(emails, code, new InfoQHttpsListener() {

            @Override
            public void onStart() {
                UIHelper.showInfoQLoading(ResetActivity.this, "\u9a8c\u8bc1\u4e2d");
                super.onStart();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Navigation happens only here; a failed validation keeps the user on this screen
                // with the fields unchanged.
                actionResetPasswordActivity();
            }

            @Override
            public void onFailure(HttpError error) {

                // Unlike the code request, this path always shows a message of its own and then
                // still runs the default failure handling.
                if (StringUtils.isNotEmpty(error.getMessage())) {
                    UIHelper.toastMessage(ResetActivity.this, error.getMessage());
                } else {
                    UIHelper.toastMessage(ResetActivity.this, "\u9a8c\u8bc1\u5931\u8d25");
                }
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is taken before dispatch because the touch may move it, and hideKeyboard needs the
        // view that held focus when the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        InfoQUtil.hideKeyboard(this, ev, v);
        return ret;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59800 ms left shows "59s" and the last second shows "0s".
        btn_get_code.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // Undoes the selected and disabled state set in isVerificationCode and puts back the
        // original label.
        btn_get_code.setSelected(false);
        btn_get_code.setEnabled(true);
        btn_get_code.setText("\u9a8c\u8bc1");
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would go on relabelling the closed screen's button.
        timeCount.cancel();
        AppContext.getInstance().removeLoginActivity(this);
        super.onDestroy();
    }

}
