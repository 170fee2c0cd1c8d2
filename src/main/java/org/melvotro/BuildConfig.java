package org.melvotro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.melvotro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "webapk";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String DATA_PATH = "InfoQ";
  public static final boolean DEV_MODE = false;
  public static final String BASE_URL = "http://news-app.example";
}
