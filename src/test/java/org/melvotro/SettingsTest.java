/*
 * Drives the settings screen end to end under Robolectric against the test news server. Each test
 * logs in and reaches settings through the user tab with openSettings, then taps rows and dialogs.
 * It checks each result in three places: the stored login user, the visible views, and the
 * server's own record fetched by profile(). For avatar tests the test acts as the outside apps:
 * chooseInAvatarDialog registers MediaScanner, and takePhoto and finishCrop write PNGs into the
 * files behind the started intents before feeding results back. The main field, set by
 * openSettings, is shared with userTab and later assertions, so openSettings must run first in
 * each test.
 */
package org.melvotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import newsapi.NewsApiServer;

import org.junit.Test;
import org.melvotro.bean.Constants;
import org.melvotro.dto.UserDTO;
import org.melvotro.entity.UserInfo;
import org.melvotro.module.UserModule;
import org.melvotro.ui.activity.IntroActivity;
import org.melvotro.ui.activity.MainActivity;
import org.melvotro.ui.activity.RenameActivity;
import org.melvotro.ui.activity.SettingActivity;
import org.melvotro.ui.activity.attestation.LoginHomeActivity;
import org.melvotro.ui.fragment.FragmentUser;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (avatar, name, intro, cache, log out) and an expired session. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestCase {
  /**
   * Set by openSettings and read by userTab and the log-out and expired-session checks; null until
   * openSettings has run in the current test.
   */
  private MainActivity main;

  @Test
  public void changeAvatarFromGalleryUploadsItAndShowsIt() throws Exception {
    SettingActivity settings = openSettings();
    // The exact intent returned here is needed later, because receiveResult answers the request
    // that this intent started.
    Intent pick = chooseInAvatarDialog(settings, R.id.tv_select_album);
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    Uri picked = Uri.parse("content://media/external/images/media/7");
    byte[] original = png(Color.BLUE, 400);
    // Serves these PNG bytes whenever the app opens the picked content Uri, since nothing else
    // backs that Uri here.
    shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(original));
    shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    // Picking leads straight to a crop request, and the file behind its output Uri must already
    // hold the picked bytes unchanged, compared byte for byte.
    Intent crop = shadowOf(settings).getNextStartedActivity();
    assertArrayEquals(original, Files.readAllBytes(output(crop).toPath()));
    // Red, so the later pixel checks can tell the cropped image from the blue original.
    byte[] cropped = finishCrop(settings, crop, Color.RED);

    // Upload and profile update finish asynchronously, so the test polls until the stored avatar
    // points under the server's files path.
    waitUntil(() -> AppContext.getInstance().getLoginUser().getAvatar().startsWith("http://news-api.example/files/"));
    String url = AppContext.getInstance().getLoginUser().getAvatar();
    // Downloads the uploaded file back from the server and demands exactly the cropped PNG bytes.
    try (InputStream in = new URL(url).openStream()) {
      assertArrayEquals(cropped, in.readAllBytes());
    }
    assertEquals(url, profile().getAvatar());
    // Both the settings avatar and the user tab photo must end up showing the cropped image;
    // shows() reads their centre pixel and expects red.
    waitUntil(() -> shows(settings.findViewById(R.id.iv_avatar), Color.RED));
    waitUntil(() -> shows(userTab(R.id.item_like_user_photo), Color.RED));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void renameSavesTheNameAndShowsIt() throws Exception {
    SettingActivity settings = openSettings();
    RenameActivity rename = (RenameActivity) open(settings, R.id.rly_rename);
    EditText name = rename.findViewById(R.id.et_username);
    // The rename screen opens prefilled with the account's current name.
    assertEquals("编辑小林", name.getText().toString());
    name.setText("小林");
    rename.findViewById(R.id.ib_sure).performClick();
    // Saving goes through the server, so the screen finishes later; polling isFinishing waits for
    // that instead of a fixed delay.
    waitUntil(rename::isFinishing);
    // The new name must reach the stored login user, the settings row, the user tab header and the
    // server record alike.
    assertEquals("小林", AppContext.getInstance().getLoginUser().getUsername());
    assertEquals("小林", ((TextView) settings.findViewById(R.id.tv_username)).getText().toString());
    assertEquals("小林", ((TextView) userTab(R.id.item_tv_user_name)).getText().toString());
    assertEquals("小林", profile().getUsername());
  }

  @Test
  public void editIntroSavesItAndShowsIt() throws Exception {
    SettingActivity settings = openSettings();
    IntroActivity intro = (IntroActivity) open(settings, R.id.rly_intro);
    EditText text = intro.findViewById(R.id.et_intro);
    // Prefilled with the account's current intro.
    assertEquals("技术日报编辑，关注架构与工程实践", text.getText().toString());
    text.setText("只写测试");
    intro.findViewById(R.id.ib_sure).performClick();
    waitUntil(intro::isFinishing);
    // As with the name, the intro must reach the stored user, the settings row and the server.
    assertEquals("只写测试", AppContext.getInstance().getLoginUser().getIntrod());
    assertEquals("只写测试", ((TextView) settings.findViewById(R.id.tv_intro)).getText().toString());
    assertEquals("只写测试", profile().getIntrod());
  }

  @Test
  public void clearCacheEmptiesTheImageDiskCache() throws Exception {
    SettingActivity settings = openSettings();
    String url = "http://news-api.example/files/cached.png";
    // Puts an entry straight into the image loader's disk cache so the clear has something to
    // remove; the asserted file proves it landed.
    ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(png(Color.RED, 10)), null);
    assertTrue(ImageLoader.getInstance().getDiskCache().get(url).exists());
    tap(settings.findViewById(R.id.rly_clear_cache));
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The dialog must close at once on confirm, before the clearing is confirmed by its toast.
    tap(dialog.findViewById(R.id.tv_sure));
    assertFalse(dialog.isShowing());
    // The confirmation toast carries an icon, so its text is read from the toast's own view via
    // imageToastText rather than ShadowToast's plain text.
    waitUntil(() -> "清除缓存".equals(imageToastText()));
    assertFalse(ImageLoader.getInstance().getDiskCache().get(url).exists());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void logOutForgetsTheUserAndTokenAndShowsHome() throws Exception {
    SettingActivity settings = openSettings();
    // Log-out asks for confirmation first; nothing is cleared until the dialog's confirm button is
    // tapped.
    tap(settings.findViewById(R.id.rly_login_out));
    Dialog dialog = ShadowDialog.getLatestDialog();
    tap(dialog.findViewById(R.id.tv_sure));
    assertFalse(dialog.isShowing());
    // Confirming finishes settings, drops the stored user and leaves the main screen on its home
    // tab.
    assertTrue(settings.isFinishing());
    assertNull(AppContext.getInstance().getLoginUser());
    assertTrue(main.findViewById(R.id.ibtn_home).isSelected());
    // The server still knows the old token: only a cleared header is refused.
    assertNull(profile());
  }

  @Test
  public void expiredSessionLogsOutAndOpensLogin() throws Exception {
    SettingActivity settings = openSettings();
    RenameActivity rename = (RenameActivity) open(settings, R.id.rly_rename);
    // A restarted server knows no token.
    server.stop();
    // Port 0 lets the new server take any free port; the proxy property then sends the app's HTTP
    // requests to this fresh instance.
    server = NewsApiServer.start(0);
    System.setProperty("http.proxyPort", String.valueOf(server.port()));
    ((EditText) rename.findViewById(R.id.et_username)).setText("小林");
    rename.findViewById(R.id.ib_sure).performClick();
    // The refused save must clear the login state; settle then lets the following toast and
    // activity start run before they are checked.
    waitUntil(() -> !AppContext.getInstance().isLogined());
    settle();
    assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
    // The login screen is started from the rename screen itself, while the main screen underneath
    // has fallen back to its home tab.
    assertEquals(LoginHomeActivity.class.getName(),
        shadowOf(rename).getNextStartedActivity().getComponent().getClassName());
    assertTrue(main.findViewById(R.id.ibtn_home).isSelected());
  }

  // ---- rules and error paths

  @Test
  public void renameAndIntroRefuseEmptyTextAndCloseWhenUnchanged() throws Exception {
    SettingActivity settings = openSettings();
    RenameActivity rename = (RenameActivity) open(settings, R.id.rly_rename);
    EditText name = rename.findViewById(R.id.et_username);
    // An empty name only raises a toast and keeps the screen open.
    name.setText("");
    tap(rename.findViewById(R.id.ib_sure));
    assertEquals("请填写你的名字", ShadowToast.getTextOfLatestToast());
    assertFalse(rename.isFinishing());
    // Putting back the unchanged name closes the screen at once: isFinishing is asserted with no
    // wait in between.
    name.setText("编辑小林");
    rename.findViewById(R.id.ib_sure).performClick();
    assertTrue(rename.isFinishing());

    IntroActivity intro = (IntroActivity) open(settings, R.id.rly_intro);
    EditText text = intro.findViewById(R.id.et_intro);
    String old = text.getText().toString();
    text.setText("");
    tap(intro.findViewById(R.id.ib_sure));
    assertEquals("请填写你的简介", ShadowToast.getTextOfLatestToast());
    assertFalse(intro.isFinishing());
    text.setText(old);
    intro.findViewById(R.id.ib_sure).performClick();
    assertTrue(intro.isFinishing());
  }

  @Test
  public void renameKeepsTheFirstSixteenCharacters() throws Exception {
    RenameActivity rename = (RenameActivity) open(openSettings(), R.id.rly_rename);
    EditText name = rename.findViewById(R.id.et_username);
    // Twenty characters, ten Chinese then ten Latin; the field keeps the first sixteen, so abcdef
    // survives and ghij is dropped, and the server stores the shortened name.
    name.setText("一二三四五六七八九十abcdefghij");
    assertEquals("一二三四五六七八九十abcdef", name.getText().toString());
    rename.findViewById(R.id.ib_sure).performClick();
    waitUntil(rename::isFinishing);
    assertEquals("一二三四五六七八九十abcdef", profile().getUsername());
  }

  @Test
  public void cancelledCameraOrCropUploadsNothing() throws Exception {
    SettingActivity settings = openSettings();
    Intent camera = chooseInAvatarDialog(settings, R.id.tv_camera);
    // A cancelled camera result must start nothing, so no crop request follows.
    shadowOf(settings).receiveResult(camera, Activity.RESULT_CANCELED, null);
    assertNull(shadowOf(settings).getNextStartedActivity());

    // A second camera attempt succeeds, and its photo must be handed unchanged to the crop
    // request.
    byte[] photo = takePhoto(settings, chooseInAvatarDialog(settings, R.id.tv_camera));
    Intent crop = shadowOf(settings).getNextStartedActivity();
    assertArrayEquals(photo, Files.readAllBytes(output(crop).toPath()));
    // The crop is asked for a 150 pixel output, which finishCrop would also use as the square's
    // side.
    assertEquals(150, crop.getIntExtra("outputX", 0));
    shadowOf(settings).receiveResult(crop, Activity.RESULT_CANCELED, null);
    settle();
    // With the crop cancelled, no progress dialog appears and the avatar stays empty.
    assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    assertEquals("", AppContext.getInstance().getLoginUser().getAvatar());
  }

  @Test
  public void avatarUploadFailsOfflineOrWithABadToken() throws Exception {
    SettingActivity settings = openSettings();
    takePhoto(settings, chooseInAvatarDialog(settings, R.id.tv_camera));
    Intent crop = shadowOf(settings).getNextStartedActivity();

    ConnectivityManager cm = settings.getSystemService(ConnectivityManager.class);
    NetworkInfo active = cm.getActiveNetworkInfo();
    // A null active network is how offline is presented here; the previous info is kept to restore
    // the network afterwards.
    shadowOf(cm).setActiveNetworkInfo(null);
    // The crop result arrives offline: the app must warn with a toast and never open its progress
    // dialog.
    finishCrop(settings, crop, Color.RED);
    assertEquals("网络好像有问题哦～", ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    shadowOf(cm).setActiveNetworkInfo(active);

    // A token signed by someone else is refused by the upload host.
    String token = InfoQUtil.getGCache(Constants.QINIUTOKEN);
    // The cached upload token has three colon-separated fields; only the middle one is swapped for
    // a fixed value, keeping the outer two.
    String[] parts = token.split(":");
    InfoQUtil.putGCache(Constants.QINIUTOKEN, parts[0] + ":AAAAAAAAAAAAAAAAAAAAAAAAAAA=:" + parts[2]);
    // Replays the same crop result; its file still holds the red PNG written above, so only the
    // token differs from a successful upload.
    shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);
    waitUntil(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
    settle();
    // After the failure toast the dialog must be gone and the avatar still empty.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("", AppContext.getInstance().getLoginUser().getAvatar());
  }

  // ---- helpers

  /** Logs in as lin, opens the app on the user tab and its settings button, as a person would. */
  private SettingActivity openSettings() throws Exception {
    // Logging in before the launch means the main activity starts with a stored user and its user
    // tab.
    login("lin@example.com", "lin12345");
    main = launch(MainActivity.class);
    tap(main.findViewById(R.id.fly_user));
    // The settings button sits in the user tab's header, which may not exist right after the tab
    // tap, so the test polls for it.
    waitUntil(() -> main.findViewById(R.id.item_ibtn_setting) != null);
    tap(main.findViewById(R.id.item_ibtn_setting));
    return (SettingActivity) next(main);
  }

  private View userTab(int id) {
    // FragmentUser is found by its class name as tag in the platform fragment manager, and ids are
    // looked up in its view rather than the activity's.
    return main.getFragmentManager().findFragmentByTag(FragmentUser.class.getName()).getView().findViewById(id);
  }

  /**
   * Taps one settings row and returns the screen that the tap started.
   */
  private Activity open(SettingActivity settings, int row) throws Exception {
    tap(settings.findViewById(row));
    return next(settings);
  }

  /**
   * Stand-in for the system's media provider, which Robolectric lacks: for an app targeting API
   * 23 the system has the camera's output file scanned and hands the camera a content Uri of it.
   */
  public static class MediaScanner extends ContentProvider {
    /**
     * Static so that takePhoto can look up, by Uri, the file passed to the provider instance that
     * Robolectric created.
     */
    static final Map<Uri, File> files = new HashMap<>();

    @Override
    public Bundle call(String method, String path, Bundle extras) {
      Uri uri = Uri.parse("content://media/external/file/" + (files.size() + 1));
      files.put(uri, new File(path));
      Bundle out = new Bundle();
      // The new Uri is returned under EXTRA_STREAM in the result Bundle.
      out.putParcelable(Intent.EXTRA_STREAM, uri);
      return out;
    }

    @Override
    public boolean onCreate() {
      // Nothing to set up; returning true reports a successful start.
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // Only call is used by these tests; the remaining operations return null or zero.
      return null;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /** Opens the avatar dialog, taps the choice and returns the intent it started. */
  private Intent chooseInAvatarDialog(SettingActivity settings, int choice) {
    // Registered before each dialog choice so the media authority resolves to MediaScanner when
    // the camera's output Uri is requested.
    Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    tap(settings.findViewById(R.id.rly_change_avatar));
    Dialog dialog = ShadowDialog.getLatestDialog();
    tap(dialog.findViewById(choice));
    // Choosing must dismiss the dialog; the intent started by the choice is what the test answers
    // later.
    assertFalse(dialog.isShowing());
    return shadowOf(settings).getNextStartedActivity();
  }

  /** Does the camera's part: writes a photo into the file behind its output Uri and reports OK. */
  private byte[] takePhoto(SettingActivity settings, Intent camera) throws Exception {
    byte[] png = png(Color.GREEN, 300);
    // The output Uri must be one that MediaScanner handed out, or files.get finds no file; the
    // photo is written before RESULT_OK is sent, as a camera would.
    Files.write(MediaScanner.files.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), png);
    shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
    return png;
  }

  /** Does the crop app's part: writes a square of the asked size into its output and reports OK. */
  private byte[] finishCrop(SettingActivity settings, Intent crop, int color) throws Exception {
    assertEquals("com.android.camera.action.CROP", crop.getAction());
    // The square's side comes from the crop's outputX extra, 150 in these tests; a missing extra
    // gives 0, which createBitmap refuses.
    byte[] png = png(color, crop.getIntExtra("outputX", 0));
    Files.write(output(crop).toPath(), png);
    shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);
    // settle lets the result handling run before the caller checks toasts, dialogs or the stored
    // user.
    settle();
    return png;
  }

  private static File output(Intent intent) {
    // Reads the Uri's path part as a local file path, which fits file Uris.
    return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
  }

  private static byte[] png(int color, int size) {
    // A size by size ARGB_8888 bitmap filled with one colour, so every pixel has that colour;
    // png(Color.RED, 10) gives a 10 by 10 red PNG.
    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private static boolean shows(View view, int color) {
    Drawable d = ((ImageView) view).getDrawable();
    // Returns false until the view holds a bitmap drawable, which lets waitUntil keep polling
    // while the image loads.
    if (!(d instanceof BitmapDrawable)) {
      return false;
    }
    Bitmap b = ((BitmapDrawable) d).getBitmap();
    // Only the centre pixel is compared, enough for a single-colour square; for a 150 pixel image
    // that is pixel (75, 75).
    return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == color;
  }

  /** The user as the server has it, through the app's own profile request; null when refused. */
  private UserInfo profile() {
    // Holds either the user or the HttpError, so the wait below ends on success and on refusal
    // alike.
    AtomicReference<Object> result = new AtomicReference<>();
    UserModule.getUserData(new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        // Unwraps the DTO to the UserInfo it carries.
        result.set(response.convert(UserDTO.class).getData());
      }

      @Override
      public void onLogBackIn(HttpError error) {
        result.set(error);
      }
    });
    waitUntil(() -> result.get() != null);
    // A refusal left an HttpError here, which becomes null for the caller.
    return result.get() instanceof UserInfo ? (UserInfo) result.get() : null;
  }

  /** The text of the latest toast with an image, the text under the icon. */
  private static String imageToastText() {
    Toast toast = ShadowToast.getLatestToast();
    // No toast, or one with no layout view, yields null so a caller's wait keeps going.
    if (toast == null || !(toast.getView() instanceof ViewGroup)) {
      return null;
    }
    ViewGroup layout = (ViewGroup) toast.getView();
    // The text is the last child of the toast's layout, placed under the icon.
    View text = layout.getChildAt(layout.getChildCount() - 1);
    return text instanceof TextView ? ((TextView) text).getText().toString() : null;
  }
}
