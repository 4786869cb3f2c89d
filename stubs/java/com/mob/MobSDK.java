/*
 * Stand-in for the outside share & sign-in service's setup call, written for this project.
 * Does nothing: the stand-in needs no setup, and the key and secret are not used.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context ctx, String key, String secret) {
    }
}
