package com.pelnolix;

public final class BuildConfig {

  public static final boolean DEBUG = false;

}
