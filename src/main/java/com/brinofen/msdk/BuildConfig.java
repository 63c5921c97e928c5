package com.brinofen.msdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.brinofen.msdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "a13yx";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "2.0";

  // This field is deprecated, and contains the package name of the library.
  @Deprecated
  public static final String APPLICATION_ID = "com.brinofen.msdk";
}
