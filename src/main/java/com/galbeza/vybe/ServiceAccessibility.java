/*
 * An accessibility service that catches notifications from other apps. On connect it loads the
 * package lists from ClassPackage and limits events to notification-state changes from every
 * listed package. Each event whose parcelable data reads as a Notification is passed to
 * ReceiverThirdParty.listen with its package name and text. It stands down when the notification
 * listener is running on API 18 or later, or when the pro app is installed. Static helpers open
 * the accessibility settings and check whether the service is running.
 */
package com.galbeza.vybe;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.views.ViewMain;

import java.util.ArrayList;

public class ServiceAccessibility extends AccessibilityService {
	
	public static final String TITLE = "Accessibility settings";
	
	private static final String DO_NOTIFICATION = "Notification(";
	
	private ArrayList<String> packagesAll;
	private ArrayList<String> packagesContacts;
	
	public static void goToSettings(Activity act) {
		Intent mIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		act.startActivity(mIntent);
	}
	
	/**
	 * Get the application status
	 * @return if service running
	 */
    public static boolean isRunning(Context context) {
    	// Running state is found by matching this class's name against the running services.
    	String mServiceName = ServiceAccessibility.class.getName();
        ActivityManager manager = 
        		(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        // Integer.MAX_VALUE asks for every running service so none is cut off.
        for (ActivityManager.RunningServiceInfo rsi : 
        	manager.getRunningServices(Integer.MAX_VALUE)) {
            if (mServiceName.equals(rsi.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
	
	private void populatePackagesAll() {
		packagesAll = ClassPackage.getPackageNameListForAll();
		packagesContacts = ClassPackage.getPackageNameListForContacts();
	}
	
	@Override
	protected void onServiceConnected() {
	    super.onServiceConnected();
	    
	    // The lists must be filled before building the package filter, and onAccessibilityEvent
	    // reads them later.
	    populatePackagesAll();
	    
	    // Set the type of events that this service wants to listen to.  Others
	    // won't be passed to this service.
	    AccessibilityServiceInfo info = new AccessibilityServiceInfo();
	    String[] packageNames;
	    packageNames = new String[packagesAll.size()];
	    packagesAll.toArray(packageNames);
	    // Only notification state changes are delivered, at most one per 100 ms for each event
	    // type.
	    info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED; 
	    info.feedbackType = AccessibilityServiceInfo.FEEDBACK_HAPTIC;
	    info.notificationTimeout = 100;
	    info.packageNames = packageNames;
	    setServiceInfo(info);
	}
	
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    	
    	Context context = this.getApplicationContext();
    	
    	// NotificationListenerService exists from API 18. When it runs, it handles notifications,
    	// and this service steps aside so a pattern does not play twice.
    	if(Build.VERSION.SDK_INT >= 18 && ServiceNotificationListener.isRunning(context)) {
    		return;
    	}
    	
    	if(ViewMain.isProInstalled(context)) return;
    	
		// Concatenation turns a null parcelable into "null". A Notification's string form begins
		// "Notification(", so this test keeps only real notifications.
		String parcelableData = "" + event.getParcelableData();
		// The text list's toString gives a bracketed form such as "[]", which the filters in
		// ReceiverThirdParty compare against.
		String eventText = event.getText().toString();
        if(parcelableData.contains(DO_NOTIFICATION))
		{
			String packageName = event.getPackageName().toString();
			ReceiverThirdParty.listen(
					context,packagesAll,packagesContacts, 
					packageName, eventText);
		}
    	
    }
    
    @Override
	public void onInterrupt() {
		// Do nothing
	}

}
