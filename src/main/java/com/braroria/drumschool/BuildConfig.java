package com.braroria.drumschool;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.braroria.drumschool";
  public static final String BUILD_TYPE = "release";
  public static final boolean LOGGING = false;
  public static final int VERSION_CODE = 200311;
  public static final String VERSION_NAME = "2020.3.1";
}
