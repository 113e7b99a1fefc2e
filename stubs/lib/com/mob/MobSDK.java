// Stand-in for MobSDK (ShareSDK's base, not served by any registry here): a sign-in/share service, not rebuilt.
package com.mob;

import android.content.Context;

/** Keeps the application context that ShareSDK's share dialog starts from. */
public class MobSDK {
    private static Context context;

    private MobSDK() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
