package com.ixlero.game.find.the.diffrences;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixlero.game.find.the.diffrences";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1345;
  public static final String VERSION_NAME = "1.3.45";
}
