/*
 * Settings screen for the logged-in user. It shows their avatar, name and intro, and routes taps
 * on five rows to the rename or intro screens, a cache-clearing dialog, a logout dialog or an
 * avatar-change dialog. The avatar flow goes from the dialog's camera or gallery choice through
 * onActivityResult, which crops into the shared file field. uploadFile then sends that file under
 * a random key, and updatePhoto saves the returned avatar on the login user and posts a UserEvent.
 * onUserEvent uses that event to redraw the fields. Dialogs are built on first use and then
 * reused.
 */
package org.melvotro.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.ganguo.library.Config;
import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.EventHub;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.core.image.GImageLoader;
import io.ganguo.library.ui.extend.BaseDialog;
import io.ganguo.library.ui.extend.BaseSwipeBackActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.FileUtils;
import io.ganguo.library.util.NetworkUtils;
import io.ganguo.library.util.Tasks;
import io.ganguo.library.util.gson.GsonUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.io.File;
import java.util.UUID;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.dto.AvatarDTO;
import org.melvotro.entity.UserInfo;
import org.melvotro.module.UserModule;
import org.melvotro.ui.dialog.ChangeAvatarDialog;
import org.melvotro.ui.dialog.ClearCacheDialog;
import org.melvotro.ui.dialog.LoginOutDialog;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.UserEvent;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.ui.listener.OnUpLoadListener;
import org.melvotro.util.InfoQUtil;
import org.melvotro.util.PhotoUtil;
import org.melvotro.util.QiniuManage;

/**
 * Implementing both dialog listener interfaces lets the dialogs call loginOut, takeCamera and
 * pickPhoto directly on this activity.
 */
public class SettingActivity extends BaseSwipeBackActivity implements LoginOutDialog.LoginOutDialogListener,ChangeAvatarDialog.ChangeAvatarListener {
    private final Logger logger = LoggerFactory.getLogger(SettingActivity.class);
    private View rly_change_avatar, rly_rename, rly_clear_cache, rly_login_out, rly_intro;
    private ImageView iv_avatar;
    private TextView tv_username, tv_intro;
    /**
     * Each stays null until its row is first tapped; after that the same instance is shown again.
     */
    private BaseDialog loginOutDialog, clearCacheDialog, changeAvatarDialog;

    @Override
    protected void beforeInitView() {
        // The findViewById calls in initView look up ids in this layout.
        setContentView(R.layout.activity_setting);
        AndroidUtils.setBarColor(this,getResources().getColor(R.color.black));
    }

    @Override
    protected void initView() {
        rly_change_avatar = findViewById(R.id.rly_change_avatar);
        rly_rename = findViewById(R.id.rly_rename);
        rly_clear_cache = findViewById(R.id.rly_clear_cache);
        rly_login_out = findViewById(R.id.rly_login_out);
        rly_intro = findViewById(R.id.rly_intro);

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
    }

    @Override
    protected void initListener() {
        rly_change_avatar.setOnClickListener(onSingleClickListener);
        rly_rename.setOnClickListener(onSingleClickListener);
        rly_clear_cache.setOnClickListener(onSingleClickListener);
        rly_login_out.setOnClickListener(onSingleClickListener);
        rly_intro.setOnClickListener(onSingleClickListener);
    }

    @Override
    protected void initData() {
        // The login user is read once here; later changes to it reach the screen only through
        // onUserEvent.
        UserInfo userInfo = AppContext.getInstance().getLoginUser();
        GImageLoader.getInstance().displayImage(userInfo.getAvatar(), iv_avatar);
        tv_username.setText(userInfo.getUsername());
        tv_intro.setText(userInfo.getIntrod());
    }

    /**
     * One listener serves all five rows and tells them apart by view id; ids not listed fall to
     * the empty default and do nothing.
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.rly_change_avatar:
                    settingAvatar();
                    break;
                case R.id.rly_rename:
                    startActivity(new Intent(getAppContext(), RenameActivity.class));
                    break;
                case R.id.rly_intro:
                    startActivity(new Intent(getAppContext(), IntroActivity.class));
                    break;
                case R.id.rly_clear_cache:
                    actionClearCache();
                    break;
                case R.id.rly_login_out:
                    actionLoginOut();
                    break;
                default:
            }
        }
    };

    private void clearCacheImage() {
        // Clearing the disk cache is file work, so it runs on the task queue. Hiding the loading
        // view and showing the toast touch the UI, so they are posted back through
        // Tasks.handler().
        UIHelper.showMaterLoading(this, "正在清除缓存");
        Tasks.runOnQueue(new Runnable() {
            @Override
            public void run() {
                GImageLoader.getInstance().clearDiskCache();
                Tasks.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.hideMaterLoading();
                        InfoQUtil.showImageToast(SettingActivity.this, "清除缓存");
                    }

                });
            }
        });

    }

    /**
     * 退出登录
     */
    private void actionLoginOut() {
        //退出登录
        if (loginOutDialog == null) {
            // Passing this as the listener means confirming the dialog ends up in loginOut.
            loginOutDialog = new LoginOutDialog(this, this);
        }
        loginOutDialog.show();
    }

    /**
     * 清除图片缓存
     */
    private void actionClearCache() {
        // 清除cache
        if (clearCacheDialog == null) {
            // The activity does not implement ClearCacheListener, so the separate
            // clearCacheListener field is passed in its place.
            clearCacheDialog = new ClearCacheDialog(this, clearCacheListener);
        }
        clearCacheDialog.show();
    }

    private ClearCacheDialog.ClearCacheListener clearCacheListener = new ClearCacheDialog.ClearCacheListener() {
        @Override
        public void clearCache() {
            clearCacheImage();
        }
    };

    /**
     * 更换头像
     */
    private void settingAvatar() {
        //设置头像
        if (changeAvatarDialog == null) {
            // The dialog reports the user's choice back through takeCamera or pickPhoto.
            changeAvatarDialog = new ChangeAvatarDialog(this, this);
        }
        changeAvatarDialog.show();
    }

    /**
     * 点击界面隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before super dispatches the touch, because dispatching can move focus
        // elsewhere. hideKeyboard is given the view that was focused when the touch arrived.
        final View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        InfoQUtil.hideKeyboard(this, ev, v);
        return ret;
    }

    @Subscribe
    public void onUserEvent(UserEvent event) {
        // All three fields are reloaded from the stored login user. The event object itself is not
        // read.
        tv_username.setText(AppContext.getInstance().getLoginUser().getUsername());
        tv_intro.setText(AppContext.getInstance().getLoginUser().getIntrod());
        GImageLoader.getInstance().displayImage(AppContext.getInstance().getLoginUser().getAvatar(), iv_avatar);
    }

    @Override
    public void loginOut() {
        // The login state is cleared through AppContext, passing Page.HOME, before this screen
        // closes.
        AppContext.getInstance().LoginOutSuccess(Page.HOME);
        finish();
    }

    /**
     * This file is shared by the photo steps. takeCamera or the gallery branch sets it, the crop
     * result reads it, uploadFile sends it, and onDestroy uses its being set to decide on cleanup.
     */
    private File file;

    @Override
    public void takeCamera() {
        // The camera writes into the returned file, which the REQUEST_TAKE_CAMERA branch crops
        // once the result comes back.
        file = PhotoUtil.takeCamera(this);
    }

    @Override
    public void pickPhoto() {
        PhotoUtil.pickPhoto(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 从相册选择
            case PhotoUtil.REQUEST_PICK_PHOTO:
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }
                // The picked image is copied into a fresh temp file, so the crop and upload steps
                // always work on a local file, as on the camera path.
                file = PhotoUtil.getTempFile();
                PhotoUtil.saveBitmapToFile(file, getContentResolver(), data.getData());
                PhotoUtil.cropPhoto(this, Uri.fromFile(file), 100);
                break;

            // 拍照
            case PhotoUtil.REQUEST_TAKE_CAMERA:
                // The camera writes to file and may return no data, so only the result counts.
                if (resultCode != RESULT_OK) {
                    return;
                }
                PhotoUtil.cropPhoto(this, Uri.fromFile(file), 150);
                break;

            // 裁剪完成
            case PhotoUtil.REQUEST_CROP_PHOTO:
                // A cancelled crop, or a file that was never written, skips the upload and leaves
                // the avatar unchanged.
                if (file != null && file.exists() && resultCode == RESULT_OK) {
                    uploadFile();
                }
                break;
        }
    }

    private void uploadFile() {
        // The connection is checked before the loading view is shown, so this early return has
        // nothing to hide.
        if (!NetworkUtils.isNetworkConnected(this)) {
            UIHelper.toastMessage(this, "网络好像有问题哦～");
            return;
        }
        UIHelper.showInfoQLoading(this, "正在上传");
        // The key is a random UUID with its dashes removed plus ".png": 32 hex characters and the
        // extension, so each upload gets a new name.
        String key = UUID.randomUUID().toString().replaceAll("-", "") + ".png";
        QiniuManage.getInstance().uploadFile(file, key, new OnUpLoadListener() {
            @Override
            public void onUploadSuccess(final String imageKey) {
                // The success callback hands the returned key to updatePhoto through the main
                // handler, so the server request and its UI updates start from the main thread.
                Tasks.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        updatePhoto(imageKey);
                    }
                });
            }

            @Override
            public void onUploadFailure(String error) {
                Tasks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.toastMessage(getBaseContext(), "上传失败！");
                    }
                });
            }

            @Override
            public void onFinish() {
                UIHelper.hideInfoQLoading();
            }
        });
    }

    private void updatePhoto(String imageKey) {
        UserModule.modifyUserAvatar(imageKey, new InfoQHttpsListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                // The server's reply carries the stored avatar URL. That URL, not the local file,
                // becomes the user's avatar.
                AvatarDTO avatarDTO = GsonUtils.fromJson(response.getResponse(), AvatarDTO.class);
                // 用户信息存储
                UserInfo userInfo = AppContext.getInstance().getLoginUser();
                userInfo.setAvatar(avatarDTO.getData().getAvatar());
                // The user is saved back through setUser before the event is posted. This ensures
                // onUserEvent, which rereads getLoginUser, sees the new avatar.
                AppContext.getInstance().setUser(userInfo);
                EventHub.post(new UserEvent());
            }

            @Override
            public void onFailure(HttpError error) {
                UIHelper.toastMessage(getBaseContext(), "上传失败！");
                // After its own toast, the base listener's failure handling still runs.
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                UIHelper.hideInfoQLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set only once a photo flow has started. In that case everything under
        // Config.getImagePath() is deleted, not only this file.
        if (file != null) {
            FileUtils.deleteAllFile(Config.getImagePath());//清除缓存
        }
    }
}
