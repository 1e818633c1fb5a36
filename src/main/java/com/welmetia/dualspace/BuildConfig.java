package com.welmetia.dualspace;

/**
 * A class to expose your gradle build configuration.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.example.multspace";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "multspace";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.4.1";
  /** Used to know if this is debug mode. */
  public static final boolean DEBUG = false;
}
