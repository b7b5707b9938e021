package com.prisaza.dm.android.mapsdk;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.prisaza.dm.android.mapsdk";
    public static final boolean DEBUG = false;
    public static final String TELROLIN_VERSION_STRING = "TelroLin™ 2.3.8.1921 8a22bacc";
    public static final String TELROLIN_SDK_VERSION_STRING = "2.3.8";
    public static final String GIT_REVISION_SHORT = "8a22bacc";
    public static final String BUILD_TYPE = "release";
}
