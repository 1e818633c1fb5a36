package com.welmetia.dualspace;

/**
 * Manifest permission names.
 */
public final class Permissions {
  /**
   * Name of the permission, used as a manifest android:permission value.
   */
  public static final class SafeAccess {
    /** Manifest android:permission for safe access. */
    public static final String SAFE_ACCESS_PERMISSION = "com.example.multspace.permission.SAFE_ACCESS";
  }
}
