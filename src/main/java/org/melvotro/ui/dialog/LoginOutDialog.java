/*
 * Centered confirmation dialog for logging out. Tapping the confirm text calls
 * LoginOutDialogListener.loginOut, tapping cancel does not, and both close the dialog. The layout
 * is set before the views are looked up, and both views share one click handler that switches on
 * view id.
 */
package org.melvotro.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.ui.extend.BaseDialog;

import org.melvotro.R;
import org.melvotro.util.InfoQUtil;

public class LoginOutDialog extends BaseDialog {
    private TextView tv_sure;
    private TextView tv_cancel;

    private LoginOutDialogListener loginOutDialogListener;

    public LoginOutDialog(Context context,LoginOutDialogListener loginOutDialogListener) {
        super(context);
        this.loginOutDialogListener = loginOutDialogListener;
        InfoQUtil.setDialogLayoutParams(this,R.style.dialog_center_style);
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.dialog_login_out);
    }

    @Override
    protected void initView() {
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initListener() {
        tv_sure.setOnClickListener(onSingleClickListener);
        tv_cancel.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {

    }

    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // loginOut runs only for the confirm id and always before dismiss. The listener must
            // be non-null, as it is called without a check.
            switch (v.getId()){
                case R.id.tv_sure:
                    loginOutDialogListener.loginOut();
                    break;
            }
            dismiss();
        }
    };
    public interface LoginOutDialogListener{
        void loginOut();
    }
}
