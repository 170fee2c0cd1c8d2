package org.melvotro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import io.ganguo.library.core.http.HttpFactory;
import io.ganguo.library.core.http.response.HttpResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import newsapi.NewsApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.melvotro.dto.UserDTO;
import org.melvotro.module.UserModule;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app in Robolectric against a fresh stand-in server per test, reached through the JVM's
 * proxy settings, and drives its screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
  protected NewsApiServer server;
  private final List<ActivityController<?>> controllers = new ArrayList<>();

  @Before
  public void startServer() throws Exception {
    server = NewsApiServer.start(0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.port()));
    // The HTTP service outlives each test's application: start every test logged out.
    HttpFactory.getHttpService().addHeader("token", "");
  }

  @After
  public void stopAll() {
    for (int i = controllers.size() - 1; i >= 0; i--) {
      Activity activity = controllers.get(i).get();
      if (!activity.isDestroyed()) {
        controllers.get(i).pause().stop().destroy();
      }
    }
    server.stop();
  }

  protected <T extends Activity> T launch(Class<T> cls) {
    return launch(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
  }

  protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
    controllers.add(controller);
    settle();
    return controller.get();
  }

  /** Opens the screen that {@code from} started last, as the system would. */
  @SuppressWarnings("unchecked")
  protected Activity next(Activity from) throws Exception {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertTrue("no screen was started", intent != null);
    Class<? extends Activity> cls =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    return launch(cls, intent);
  }

  /** Lets requests in flight come back and their callbacks run on the main looper. */
  protected void settle() {
    for (int i = 0; i < 15; i++) {
      pause();
    }
  }

  protected void waitUntil(BooleanSupplier condition) {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      pause();
    }
    assertTrue("condition not reached", condition.getAsBoolean());
  }

  private void pause() {
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
  }

  /** Taps the view as a person would and lets what the tap started come back. */
  protected void tap(View view) {
    view.performClick();
    settle();
    settle();
  }

  /** A finger taps the middle of the view, through its window as the screen would deliver it. */
  protected void touch(View view) {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    View root = view.getRootView();
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    settle();
    settle();
  }

  /** The label drawn over a bar button, the other child of the button's frame. */
  protected static View label(View button) {
    return ((ViewGroup) button.getParent()).getChildAt(1);
  }

  /** Whether the app's string cache under the key holds the article with that id. */
  protected static boolean cached(String key, String articleId) {
    String data = InfoQUtil.getGCache(key);
    return data != null && data.contains("\"id\":\"" + articleId + "\"");
  }

  /** Sends one of the app's own module requests and waits for it; the answer, or null on failure. */
  protected HttpResponse serverSide(Consumer<InfoQHttpsListener> request) {
    HttpResponse[] answer = new HttpResponse[1];
    boolean[] done = new boolean[1];
    request.accept(new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        answer[0] = response;
      }

      @Override
      public void onFinish() {
        done[0] = true;
      }
    });
    waitUntil(() -> done[0]);
    return answer[0];
  }

  /** Logs in through the app's own email login request and AppContext, as EmailLoginActivity does. */
  protected void login(String email, String password) {
    UserModule.emailLogin(email, password, new InfoQHttpsListener() {
      @Override
      public void onSuccess(HttpResponse response) {
        AppContext.getInstance().LoginSuccess(response.convert(UserDTO.class), false);
      }
    });
    waitUntil(() -> AppContext.getInstance().isLogined());
  }
}
