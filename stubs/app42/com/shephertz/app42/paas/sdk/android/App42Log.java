// Stand-in for the App42 SDK's com.shephertz.app42.paas.sdk.android.App42Log: the debug switch, the one App42 call the app makes (no App42 service is reached).
package com.shephertz.app42.paas.sdk.android;

import android.util.Log;

public final class App42Log {

    private App42Log() {
    }

    public static void setDebug(boolean debug) {
        Log.d("App42", "debug " + (debug ? "on" : "off"));
    }
}
