package com.dalnobex.flashcall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
