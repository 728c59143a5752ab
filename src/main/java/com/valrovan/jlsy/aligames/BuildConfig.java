package com.valrovan.jlsy.aligames;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.valrovan.jlsy.aligames";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "16.6";
    public static final int VERSION_CODE = 22;
}
