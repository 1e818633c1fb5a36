package com.welmetia.dualspace;

/**
 * A class to expose your gradle build configuration.
 */
public final class BuildConfig {
  public static final String applicationId = "com.example.multspace";
  public static final String buildType = "release";
  public static final String flavorName = "multspace";
  public static final int versionCode = 30;
  public static final String versionName = "1.4.1";
  /** Used to know if this is debug mode. */
  public static final boolean debugEnabled = false;
}
