package com.elrevik.dev2;

public final class BuildConfig {

public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.elrevik.dev2";

  public static final int VERSION = 201;

  public static final String BUILD_TYPE = "release";
  public static final String AUTHOR_BASE64 = "UVE0ODYxMTAyNApodHRwczovL3d3dy5odWx5dHUuY29t";

  public static final String[] BUILD_VERSION = new String[]{"invasion-v2", "1.0.2", "main", "2c1ad9e", "20220608"};
}
