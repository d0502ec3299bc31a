/*
 * Shows a short toast with the given message through a static helper that needs only a Context and
 * the text.
 */
package com.galbeza.vybe.views;

import android.content.Context;
import android.widget.Toast;

public class ToastNotification {
    public static final int TOAST_DURATION = Toast.LENGTH_SHORT;
    
    public static void generate(Context context, String message)
    {
        Toast customizedToast = Toast.makeText(context, message, TOAST_DURATION);
        customizedToast.show();
    }
}
