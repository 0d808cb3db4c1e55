package com.elnevex.snap.screenshot.pro;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
