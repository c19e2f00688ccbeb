package com.sybeto.rclib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.sybeto.rclib";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  // Field from build type: release
  public static final String DOMAIN = "http://api.service.example";
  public static final String RONGYUN_APP_KEY = "YOUR_RONGYUN_APP_KEY";
  public static final boolean ENV_RELEASE = true;
}
