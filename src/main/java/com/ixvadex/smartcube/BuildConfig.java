package com.ixvadex.smartcube;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
