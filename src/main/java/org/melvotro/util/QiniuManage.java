package org.melvotro.util;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvotro.bean.Constants;
import org.melvotro.module.UserModule;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.ui.listener.OnUpLoadListener;

/**
 * Qiniu uploads: the upload token comes from the app's server and is kept under
 * Constants.QINIUTOKEN; files go to Qiniu's form upload with the Qiniu SDK.
 */
public class QiniuManage {
  private static final String UPLOAD_HOST = "upload.qiniup.com";

  private static QiniuManage qiniuManage;

  private final Logger logger = LoggerFactory.getLogger(QiniuManage.class);
  private final UploadManager uploadManager;

  private QiniuManage() {
    // The SDK's own upload statistics would post to Qiniu's log host; the app sends nothing but
    // its uploads.
    com.qiniu.android.collect.Config.isRecord = false;
    com.qiniu.android.collect.Config.isUpload = false;
    // One fixed upload host over plain http: no zone query, and no proxy or dns of the SDK's own,
    // so OkHttp goes through the system proxy settings.
    Configuration configuration = new Configuration.Builder()
        .zone(new FixedZone(new String[]{UPLOAD_HOST}))
        .useHttps(false)
        .build();
    uploadManager = new UploadManager(configuration);
  }

  public static QiniuManage getInstance() {
    if (qiniuManage == null) {
      qiniuManage = new QiniuManage();
    }
    return qiniuManage;
  }

  /**
   * 获取七牛 Token: fetches the upload token and keeps it; a failure only logs, any token kept
   * before stays.
   */
  public void getQiniuToken() {
    UserModule.getUploadToken(new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        try {
          saveToken(response);
        } catch (JSONException e) {
          logger.e("Get_QiniuToken----" + e.getMessage());
        }
      }

      @Override
      public void onFailure(HttpError error) {
        logger.e("Get_QiniuToken----onFailure--" + error.getMessage());
        super.onFailure(error);
      }
    });
  }

  /**
   * Uploads the file under the key. The listener hears onUploadSuccess(key) or
   * onUploadFailure(message), then onFinish, all on the main thread. When no token is kept yet,
   * the token is fetched first.
   */
  public void uploadFile(final File file, final String key, final OnUpLoadListener listener) {
    String token = InfoQUtil.getGCache(Constants.QINIUTOKEN);
    if (StringUtils.isNotEmpty(token)) {
      upload(file, key, token, listener);
      return;
    }
    UserModule.getUploadToken(new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        try {
          upload(file, key, saveToken(response), listener);
        } catch (JSONException e) {
          listener.onUploadFailure(e.getMessage());
          listener.onFinish();
        }
      }

      @Override
      public void onFailure(HttpError error) {
        listener.onUploadFailure(error.getMessage());
        listener.onFinish();
      }
    });
  }

  private void upload(File file, String key, String token, final OnUpLoadListener listener) {
    // The SDK calls complete on the main thread.
    uploadManager.put(file, key, token, new UpCompletionHandler() {
      @Override
      public void complete(String key, ResponseInfo info, JSONObject response) {
        if (info.isOK()) {
          listener.onUploadSuccess(key);
        } else {
          logger.e("Qiniu upload failed: " + info.statusCode + " " + info.error);
          listener.onUploadFailure(info.error);
        }
        listener.onFinish();
      }
    }, null);
  }

  /**
   * Keeps the token of {"data":{"token":"..."}} and returns it.
   */
  private String saveToken(HttpResponse response) throws JSONException {
    String token = new JSONObject(response.getResponse()).getJSONObject("data").getString("token");
    InfoQUtil.putGCache(Constants.QINIUTOKEN, token);
    return token;
  }
}
