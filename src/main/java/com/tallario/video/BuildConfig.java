package com.tallario.video;

public final class BuildConfig {
  /** Whether you are currently building a debug or release version. */
  public static final boolean DEBUG = false;
  /**
   * The application id from your default product flavor.
   */
  public static final String APPLICATION_ID = "com.tallario.video";
  /**
   * The build type (either "debug" or "release") you are currently building.
   */
  public static final String BUILD_TYPE = "release";
  /**
   * The product flavor you are currently building (or an empty string).
   */
  public static final String FLAVOR = "xiaomi";
  /**
   * The value of the android:versionCode resource.
   */
  public static final int VERSION_CODE = 58;
  /**
   * The value of the android:versionName resource.
   */
  public static final String VERSION_NAME = "1.2.1";
  public static final boolean IS_LOGGED = false;
  public static final String SERVER_URL = "https://restapi.getui.com/";
}
