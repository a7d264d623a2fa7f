package ru.sollenix.gymapplib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.sollenix.gymapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "applite";
  public static final int VERSION_CODE = 160;
  public static final String VERSION_NAME = "2.11.12";
}
