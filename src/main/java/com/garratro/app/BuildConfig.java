package com.garratro.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garratro.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1005098;
  public static final String VERSION_NAME = "1.5.98";
  public static final String GARRATRO_WECHAT_APP_ID = "";
}
