/*
 * Stand-in for the push library's registrar (not served by any registry). It sends the push host
 * the registration request; the host answers later with a REGISTRATION broadcast. No token is made
 * here.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {

    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String HOST_PACKAGE = "com.google.android.gsf";

    private GCMRegistrar() {}

    public static void register(Context context, String senderId) {
        Intent intent = new Intent(ACTION_REGISTER).setPackage(HOST_PACKAGE);
        // the host reads the app's identity from this pending intent
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }
}
