/*
 * Launches MainActivity under Robolectric with native graphics on a 360x640dp xxhdpi screen, with
 * the JVM's HTTP proxy pointed at a NewsApiServer. That is the server on the newsapi.port
 * property, or else one started here and stopped at the end. After giving network answers time to
 * land, it prints every visible non-empty text in the view tree and saves the window as
 * target/start.png.
 */
package org.melvotro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import newsapi.NewsApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvotro.ui.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part. It launches MainActivity through the manifest and AppContext
 * against the stand-in server (the one on -Dnewsapi.port, or one started here), lets the network
 * answers land, prints the texts on screen and saves target/start.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

  @Test
  public void start() throws Exception {
    String port = System.getProperty("newsapi.port");
    // Port 0 lets the server take a free port, which server.port() then reports for the proxy
    // setting.
    NewsApiServer server = port == null ? NewsApiServer.start(0) : null;
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", port == null ? String.valueOf(server.port()) : port);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // 40 rounds of a 50 ms real sleep plus 100 ms of looper time: about 2 s for answers to arrive
    // and 4 s of posted work to run.
    for (int i = 0; i < 40; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    View root = activity.getWindow().getDecorView();
    printTexts(root);
    // The bitmap takes the decor view's laid-out size, which the qualifiers fix.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(bitmap));
    File png = new File("target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + png.getAbsolutePath());
    if (server != null) {
      server.stop();
    }
  }

  private static void printTexts(View view) {
    // A hidden or gone view skips its whole subtree, even children that are themselves visible.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
