/*
 * Lets the signed-in user edit the profile introduction. initData pre-fills the field with the
 * stored value and puts the cursor at its end. The confirm button runs modifyCheck, which rejects
 * empty text, closes without a request when the text equals the stored value, and otherwise sends
 * it through UserModule. On success the cached login user takes the new text, a UserEvent is
 * posted and the activity closes after 300 ms.
 */
package org.melvotro.ui.activity;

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
import io.ganguo.library.util.Tasks;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.entity.UserInfo;
import org.melvotro.module.UserModule;
import org.melvotro.ui.event.UserEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

public class IntroActivity extends BaseSwipeBackActivity {

    private EditText et_intro;
    private ImageButton ib_sure;

    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ib_sure:
                    modifyCheck();
                    break;
            }
        }
    };


    @Override
    protected void beforeInitView(){
        setContentView(R.layout.activity_intro);
        AndroidUtils.setBarColor(this,getResources().getColor(R.color.black));
    }


    @Override
    protected void initView() {
        ib_sure = (ImageButton) findViewById(R.id.ib_sure);
        et_intro = (EditText) findViewById(R.id.et_intro);
    }

    @Override
    protected void initListener() {
        ib_sure.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        // Assumes a signed-in user, because getLoginUser() is dereferenced directly.
        String intro = AppContext.getInstance().getLoginUser().getIntrod();
        if (!StringUtils.isEmpty(intro)) {
            et_intro.setText(intro);
            et_intro.setSelection(intro.length());
        }
    }

    /**
     * The checks run in order: empty text shows a toast, unchanged text just closes, and only
     * changed text reaches the server.
     */
    private void modifyCheck() {
        String etIntro = et_intro.getText().toString();
        if (StringUtils.isEmpty(etIntro)) {
            UIHelper.toastMessageMiddle(getBaseContext(), "请填写你的简介");
        } else if (StringUtils.equals(AppContext.getInstance().getLoginUser().getIntrod(), etIntro)) {
            finish();
        } else {
            modifyUserIntro(etIntro);
        }
    }

    /**
     * 修改用户简介
     */
    private void modifyUserIntro(String intro) {
        UIHelper.showInfoQLoading(this, "请稍后");
        UserModule.modifyUserIntrod(intro, new InfoQHttpsListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                // The stored intro is read back from the field, not from the intro argument, and
                // the user object is stored again with setUser.
                UserInfo userInfo = AppContext.getInstance().getLoginUser();
                userInfo.setIntrod(et_intro.getText().toString());
                AppContext.getInstance().setUser(userInfo);
                // The event is posted after setUser, so subscribers that read the login user see
                // the new introduction.
                EventHub.post(new UserEvent());
                Tasks.handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
     * The focused view is taken before dispatching, so hideKeyboard gets the view that had focus
     * when the touch started.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        InfoQUtil.hideKeyboard(this, ev, v);
        return ret;

    }
}
