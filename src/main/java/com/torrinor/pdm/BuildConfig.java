package com.torrinor.pdm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torrinor.pdm.paid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playPaid";
  public static final int VERSION_CODE = 186;
  public static final String VERSION_NAME = "3.8.28-play-paid";
  // Fields from product flavor: play
  public static final String FLAVOR_store = "play";
  // Fields from product flavor: paid
  public static final String FLAVOR_price = "paid";
}
