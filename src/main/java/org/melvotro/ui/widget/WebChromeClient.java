package org.melvotro.ui.widget;

import android.webkit.WebView;

import org.melvotro.ui.listener.OnProgressChangedListener;

/**
 * Reports the page load progress of a WebView to its listener: every value below 100 as
 * onProgress, and the end of the load (100) as onProgressFinish.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
  private final OnProgressChangedListener listener;

  public WebChromeClient(OnProgressChangedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    if (newProgress >= 100) {
      listener.onProgressFinish();
    } else {
      listener.onProgress(newProgress);
    }
  }
}
