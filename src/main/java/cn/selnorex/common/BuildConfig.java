package cn.selnorex.common;

/** The build's constants, as Android's build would generate them for this app. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.selnorex.common";
    /** The app's id on the cloud server: a decimal number, as GlobalApplication parses it. */
    public static final String APPS_APP_ID = "1";
}
