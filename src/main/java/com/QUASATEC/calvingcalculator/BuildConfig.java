package com.QUASATEC.calvingcalculator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.QUASATEC.calvingcalculator";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.5.6";
  public static final int VERSION_CODE = 2561;
}
