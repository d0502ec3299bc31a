/*
 * Stand-in for the push library's base service (not served by any registry). It hands the intents
 * that the push host sends to the service's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.getStringExtra("registration_id") != null) {
                onRegistered(context, intent.getStringExtra("registration_id"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else if (intent.getStringExtra("error") != null) {
                // Unlike the push library's service, which retries a SERVICE_NOT_AVAILABLE
                // registration error with backoff, this stub passes every error straight to
                // onError.
                onError(context, intent.getStringExtra("error"));
            }
        }
    }
}
