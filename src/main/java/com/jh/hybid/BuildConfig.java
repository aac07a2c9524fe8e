package com.jh.hybid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "screw.sort.match.jam.puzzle";
  public static final String BUILD_TYPE = "release";
}
