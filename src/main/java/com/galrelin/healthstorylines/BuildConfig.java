package com.galrelin.healthstorylines;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galrelin.healthstorylines.adda";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "adda";
  public static final int VERSION_CODE = 553;
  public static final String VERSION_NAME = "5.5.3_01AUG2018";
  // Fields from build type: release
  public static final String AUTHORITY = "com.galrelin.healthstorylines.adda.provider";
  public static final String ACCOUNT_TYPE = "com.galrelin.healthstorylines.adda.account";
  public static final boolean ONBOARDING = true;
}
