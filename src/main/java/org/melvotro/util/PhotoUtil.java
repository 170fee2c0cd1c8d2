package org.melvotro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import io.ganguo.library.Config;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The avatar photo steps of the settings screen: camera or gallery, then a square crop into a
 * temp file under the app's image path. The results come back to the activity with request code
 * 100 (gallery), 101 (camera) and 102 (crop).
 */
public class PhotoUtil {
  private static final Logger logger = LoggerFactory.getLogger(PhotoUtil.class);

  public static final int REQUEST_PICK_PHOTO = 100;
  public static final int REQUEST_TAKE_CAMERA = 101;
  public static final int REQUEST_CROP_PHOTO = 102;

  /**
   * Starts the camera writing its picture into a new temp file, and returns that file.
   */
  public static File takeCamera(Activity activity) {
    File file = getTempFile();
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    activity.startActivityForResult(intent, REQUEST_TAKE_CAMERA);
    return file;
  }

  public static void pickPhoto(Activity activity) {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
  }

  /**
   * A new, not yet created file in the image path.
   */
  public static File getTempFile() {
    File dir = new File(Config.getImagePath());
    return new File(dir, "avatar_" + System.currentTimeMillis() + ".png");
  }

  /**
   * Copies the picked image behind the uri into the file.
   */
  public static void saveBitmapToFile(File file, ContentResolver resolver, Uri uri) {
    try (InputStream in = resolver.openInputStream(uri);
         OutputStream out = new FileOutputStream(file)) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } catch (IOException e) {
      logger.e("saveBitmapToFile failed: " + e.getMessage());
    }
  }

  /**
   * Starts the system crop on the image, square, size x size pixels, written back into the same
   * file.
   */
  public static void cropPhoto(Activity activity, Uri uri, int size) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", size);
    intent.putExtra("outputY", size);
    intent.putExtra("return-data", false);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
  }
}
