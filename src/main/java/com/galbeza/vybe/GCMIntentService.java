/*
 * Receives push messages and registration results from Google Cloud Messaging. When the device is
 * registered, the token is stored through FileData, marked as generated, and then sent to the
 * server by an HTTP POST with the token in the query string. Each message's intent extras become a
 * notification. The notification opens either a given URI or ViewMain. A static counter, shared by
 * all calls, gives each notification its own id.
 */
package com.galbeza.vybe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.galbeza.vybe.settings.FileData;
import com.galbeza.vybe.views.ViewMain;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Handles GCM push messages. Registration records the token and posts it to the server. Errors
 * and unregistration are ignored.
 */
public class GCMIntentService extends GCMBaseIntentService {
        
         
        private static final String INTENT_TYPE_URL = "url";
        private static final String SERVER_POST_URL = "http://push.example/vybe/android_push.php?token=";
        
        /**
         * Raised before each notify, so ids run 1, 2, 3 and so on, and a new notification is added
         * rather than replacing the last one. It is static, so its value lasts only as long as the
         * process.
         */
        private static int notificationIndex=0;
     
        @Override
        protected void onError(Context context, String errorId) {}
     
        @Override
        protected void onMessage(Context context, Intent intent) {
            // Each extra is passed on unchanged, so an extra missing from the push arrives as
            // null.
            showNotification(intent.getStringExtra("title"),
            		intent.getStringExtra("body"),
            		intent.getStringExtra("ticker"),
            		intent.getStringExtra("intent-type"),
            		intent.getStringExtra("intent-url"),
            		intent.getStringExtra("icon-id"),
                    this);
        }
             
        @Override
        protected void onRegistered(Context context, String registrationId) {
            // The token and its status are saved before the POST. The POST swallows every
            // exception, so the token stays stored even when the upload fails.
            FileData.saveGCMToken(registrationId, context);
            FileData.saveGCMTokenIsGeneratedStatus(context);
            postToken(registrationId);
        }
     
        @Override
        protected void onUnregistered(Context context, String arg1) {}
     
        /**
         * The token is appended to the query string as given, and the request has no body. Any
         * exception is caught and dropped, so callers get no result either way.
         */
        public void postToken(String token){
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(SERVER_POST_URL+token);
            try {
            	httpclient.execute(httppost);
            } catch (Exception e) {}
        }
        
        public static void showNotification(String title,String body,String ticker,
	    		String intentType,String intentUrl,String iconId,
	    		Context context) 
	    {
	        	
	        	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	
	        	Intent i;
	        	PendingIntent pendingIntent;
	        	
	        	int icon;
	        	// The string "-1" selects the launcher icon. Any other value is parsed as an
	        	// integer drawable resource id.
	        	if(iconId.equals("-1")) {
	        		icon = R.drawable.ic_launcher;
	        	}
	        	else {
	        		icon = Integer.parseInt(iconId);
	        	}
	     
	        	// Only the type "url" builds an ACTION_VIEW intent for intentUrl. Any other type
	        	// opens ViewMain.
	        	if(intentType.equals(INTENT_TYPE_URL)) {
	        		i = new Intent();
	        		i.setAction(Intent.ACTION_VIEW);
	        		i.setData(Uri.parse(intentUrl));
	        		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	}
	        	else {
	        		i = new Intent(context,ViewMain.class);	
	        	}
	        	
	            // Request code 0 and flags 0 are used for every notification.
	            pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
	
	            @SuppressWarnings("deprecation")
				NotificationCompat.Builder builder = new NotificationCompat.Builder
	            		(context.getApplicationContext())
	                	.setContentTitle(title)
	                	.setContentText(body)
	            		.setTicker(ticker)
	            		.setSmallIcon(icon)
	            		.setDefaults(Notification.DEFAULT_ALL)
	            		.setContentIntent(pendingIntent)
	        			.setAutoCancel(true)
	            		.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
	        	// Incrementing first means the first notification gets id 1.
	        	notificationIndex++;
	            notificationManager.notify(notificationIndex, builder.build());
	        	
	        }
}
