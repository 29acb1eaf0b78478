package com.e_i.presse;

/**
 * The build's configuration class, which an Android Gradle build generates (ACRA reads it through
 * BaseApplication's annotation); this Maven build has it as a source file.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.e_i.presse";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "5.0.0";
}
