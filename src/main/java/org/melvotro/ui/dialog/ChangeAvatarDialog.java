/*
 * Bottom-styled dialog that offers camera, album or cancel for a new avatar, and forwards taps to
 * the caller's ChangeAvatarListener. The layout is set in beforeInitView. Its three text views are
 * then looked up in initView and wired in initListener to one shared click handler, which switches
 * on view id.
 */
package org.melvotro.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.ui.extend.BaseDialog;

import org.melvotro.R;
import org.melvotro.util.InfoQUtil;

public class ChangeAvatarDialog extends BaseDialog {
    private TextView tv_camera;

    private TextView tv_select_album;

    private TextView tv_cancel;
    ChangeAvatarListener changeAvatarListener;
    public ChangeAvatarDialog(Context context, ChangeAvatarListener changeAvatarListener) {
        super(context);
        this.changeAvatarListener = changeAvatarListener;
        // Applies the bottom dialog style after the listener is stored. The listener must be
        // non-null, since the click handler calls it without a check.
        InfoQUtil.setDialogLayoutParams(this,R.style.dialog_bottom_style);
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.dialog_change_avatar);
    }

    @Override
    protected void initView() {
        tv_camera = (TextView) findViewById(R.id.tv_camera);
        tv_select_album = (TextView) findViewById(R.id.tv_select_album);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initListener() {
        tv_camera.setOnClickListener(onSingleClickListener);
        tv_select_album.setOnClickListener(onSingleClickListener);
        tv_cancel.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {

    }

    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Camera and album call the listener first, then dismiss. Cancel only dismisses. Any
            // other id does nothing and leaves the dialog open.
            switch (v.getId()){
                case R.id.tv_camera:
                    changeAvatarListener.takeCamera();
                    dismiss();
                    break;
                case R.id.tv_select_album:
                    changeAvatarListener.pickPhoto();
                    dismiss();
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
            }
        }
    };

    public interface ChangeAvatarListener{
         void takeCamera();
         void pickPhoto();
    }
}
