/*
 * Share sheet whose four option rows forward taps to a ShareDialogListener, one method per row.
 * The dialog stays open after a tap, since the handler never dismisses it. When data is
 * initialised, the sina row's visibility is set from the config held by ConfigUtil. The outer
 * container then gets layout params computed from this dialog and the stored Activity.
 */
package org.melvotro.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.ui.extend.BaseDialog;
import io.ganguo.library.util.StringUtils;

import org.melvotro.R;
import org.melvotro.entity.ConfigDataInfo;
import org.melvotro.util.ConfigUtil;
import org.melvotro.util.InfoQUtil;

public class ShareDialog extends BaseDialog {
    public ShareDialog(Activity context,ShareDialogListener shareDialogListener) {
        super(context);
        this.context = context;
        this.shareDialogListener = shareDialogListener;
    }

    private LinearLayout ll_share;
    private LinearLayout ll_share_copy;
    private LinearLayout ll_share_wechat;
    private LinearLayout ll_share_wechatmoment;
    private LinearLayout ll_share_sina;

    private ShareDialogListener shareDialogListener;
    /**
     * The Activity is kept for sizing the container in initData; it is the same object passed to
     * super.
     */
    private Activity context;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.dialog_share);
    }

    @Override
    protected void initView() {
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share_copy = (LinearLayout) findViewById(R.id.ll_share_copy);
        ll_share_wechat = (LinearLayout) findViewById(R.id.ll_share_wechat);
        ll_share_wechatmoment = (LinearLayout) findViewById(R.id.ll_share_wechatmoment);
        ll_share_sina = (LinearLayout) findViewById(R.id.ll_share_sina);
    }

    @Override
    protected void initListener() {
        ll_share_copy.setOnClickListener(onSingleClickListener);
        ll_share_wechat.setOnClickListener(onSingleClickListener);
        ll_share_wechatmoment.setOnClickListener(onSingleClickListener);
        ll_share_sina.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        // Visibility is decided before the container is sized. ll_share itself gets no click
        // listener.
        setIconConfig();
        ll_share.setLayoutParams(InfoQUtil.getDialogLayoutParams(this,context));
    }

    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
           // Each row maps to exactly one listener method. Clicks on any other id fall through
           // with no call, and no branch closes the dialog.
           switch (v.getId()){
               case R.id.ll_share_sina:
                   shareDialogListener.shareSina();
                   break;
               case R.id.ll_share_wechat:
                   shareDialogListener.shareWechat();
                   break;
               case R.id.ll_share_wechatmoment:
                   shareDialogListener.shareWechatmoments();
                   break;
               case R.id.ll_share_copy:
                   shareDialogListener.shareCopy();
                   break;
           }
        }
    };
    public interface ShareDialogListener{
        void shareSina();
        void shareWechat();
        void shareWechatmoments();
        void shareCopy();
    }
    /**
     * Hides the sina row unless a config is loaded and its weibo value is not "no". A null config
     * or weibo "no" gives GONE, while "yes" or any other value gives VISIBLE. The other rows are
     * left as the layout declares them.
     */
    private void setIconConfig() {
        ConfigDataInfo info = ConfigUtil.getInstance().getConfig();
        if (info == null) {
            ll_share_sina.setVisibility(View.GONE);
        } else {
            if (StringUtils.equals(info.getWeibo(),"no")){
                ll_share_sina.setVisibility(View.GONE);
            }else{
                ll_share_sina.setVisibility(View.VISIBLE);
            }
        }
    }
}
