package com.nortenix.gqw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.nortenix.gqw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10109;
  public static final String VERSION_NAME = "1.1.9";
}
