/*
 * Stand-in for the push library's broadcast receiver (not served by any registry). It hands the
 * push host's message and registration broadcasts to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
        setResult(Activity.RESULT_OK, null, null);
    }
}
