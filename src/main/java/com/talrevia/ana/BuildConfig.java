package com.talrevia.ana;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talrevia.ana";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "0.1.9";
  public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
}
