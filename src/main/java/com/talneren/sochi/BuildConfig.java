package com.talneren.sochi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
