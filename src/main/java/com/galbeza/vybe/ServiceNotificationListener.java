/*
 * A notification listener, usable from API 18, that passes each posted notification to
 * ReceiverThirdParty.listen along with its package name and ticker text. It reloads the package
 * lists from ClassPackage before every call. Removed notifications are ignored. Static helpers
 * open the notification access settings and report whether the service is running.
 */
package com.galbeza.vybe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.galbeza.vybe.classes.ClassPackage;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ServiceNotificationListener extends NotificationListenerService {

	public static final String TITLE = "Notification access settings";
	
	Context context;
	
	private ArrayList<String> packagesAll;
	private ArrayList<String> packagesContacts;
	
	AudioManager am;
	
	public static void goToSettings(Activity act) {
		Intent mIntent = new 
			Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
		act.startActivity(mIntent);
	}
	
	/**
	 * Get the application status
	 * @return if service running
	 */
    public static boolean isRunning(Context context) {
    	// Below API 18 the result is false without querying the activity service.
    	if(Build.VERSION.SDK_INT >= 18) {
            String mServiceName = 
            	ServiceNotificationListener.class.getName();
            ActivityManager manager = 
           		(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            
            for (ActivityManager.RunningServiceInfo rsi : 
            	manager.getRunningServices(Integer.MAX_VALUE)) {
                if (mServiceName.equals(rsi.service.getClassName())) {
                    return true;
                }
            }
            return false;
    	}
    	return false;
    }
    
    private void populatePackagesAll() {
		packagesAll = ClassPackage.getPackageNameListForAll();
		packagesContacts = ClassPackage.getPackageNameListForContacts();
	}
    
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
    	// Stored in the field on each post, before it is passed to ReceiverThirdParty.
    	context = this.getApplicationContext();
    	
    	// Reloaded on every notification, so list changes in ClassPackage apply without
    	// reconnecting the service.
    	populatePackagesAll();
    	
    	// Appending "" turns a null ticker into the string "null", so listen always gets a
    	// non-null text.
    	ReceiverThirdParty.listen(
    			context,packagesAll,packagesContacts, 
    			sbn.getPackageName(), sbn.getNotification().tickerText + "");
    	
	}

	/**
	 * Removals need no action, since patterns play only when a notification is posted.
	 */
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

	}

}
