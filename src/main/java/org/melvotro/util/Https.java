package org.melvotro.util;

import io.ganguo.library.core.http.HttpFactory;

/**
 * 配置网络: sets the headers the app sends with every request. AppContext runs it on start,
 * after login and after logout (then adds the token header itself), so it only sets values again
 * and is safe to repeat.
 */
public class Https {

  public static void init() {
    // The app reads every answer as JSON.
    HttpFactory.getHttpService().addHeader("Accept", "application/json");
  }
}
