// Stand-in for the MobSDK core (the host of ShareSDK): init keeps the application context that the
// ShareSDK platforms start the host apps' share screens from.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
