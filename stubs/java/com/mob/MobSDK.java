/*
 * Stand-in for the outside share & sign-in service's setup call, written for this project.
 * Only remembers the context; the key and secret are not used.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx, String key, String secret) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
