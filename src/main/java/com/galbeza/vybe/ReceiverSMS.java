/*
 * Reacts to incoming SMS broadcasts unless ViewMain reports the pro app or a ManagerDisabler check
 * blocks it. It reads the sender from the "pdus" extra and looks up that contact's pattern.
 * Failing that, it uses the enabled default pattern, and plays it once. On the devices
 * isBuggyDevice matches, vibrate mode is switched to silent, and a 1.5-second timer later sets it
 * back to vibrate. The static isOnVibrateMode flag links that switch to the timer launch within
 * one broadcast.
 */
package com.galbeza.vybe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;

import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.settings.FileData;
import com.galbeza.vybe.views.ViewMain;

public class ReceiverSMS extends BroadcastReceiver 
{
	public static final String SMS_EXTRA_NAME = "pdus";
	
	private static boolean isOnVibrateMode = false;
	
	/**
	 * Check for buggy device
	 */
	private boolean isBuggyDevice() {
		 
		// && binds tighter than ||, so this matches Motorola models containing "XT", or any model
		// containing "Nexus".
		return 
			Build.MODEL.contains("XT") && Build.MANUFACTURER.contains("Motorola")
			|| Build.MODEL.contains("Nexus");
	}
	
	@Override
    public void onReceive(Context context, Intent intent) 
    {

		if(!ViewMain.isProInstalled(context)) {
			AudioManager am = 
				(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = am.getRingerMode();
			
			if(!ManagerDisabler.shouldDisableOnCurrentRingerMode(context, ringerMode) 
					&& !ManagerDisabler.shouldDisableDueToPhoneCall(context, null)
					&& !ManagerDisabler.shouldDisableOnScreenOn(context)) {
				
	            // Reset on each broadcast so a flag from an earlier message cannot start a timer.
	            isOnVibrateMode = false;
	            
				//Workaround to force BUGGED phones to vibrate
				if(ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
					if(isBuggyDevice()) {
						am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						isOnVibrateMode = true;
					}
				}
				
				// NOT_SET stands for no sender. If there is no bundle or no PDUs it stays, and
				// nothing plays.
				String phoneNumber = FileData.NOT_SET;
		        
		        Bundle bundle = intent.getExtras(); 
		        if( bundle != null ) {
		            Object[] messages;
		            int length;
		            try {
		                // A missing or wrongly typed extra makes the receiver return at once.
		                messages = (Object[]) bundle.get(SMS_EXTRA_NAME);
		                length = messages.length;
		            } 
		            catch(Exception e) {
		                return;
		            }
		            
		            // Each PDU overwrites phoneNumber, so the address of the last part is used.
		            for (int i = 0; i < length; i++) {
		                SmsMessage sms = SmsMessage.createFromPdu((byte[]) messages[i]);
		                phoneNumber = sms.getOriginatingAddress();
		            }
		        }
		        
		        if(phoneNumber == null) {
		        	phoneNumber = FileData.NOT_SET;
		        }
		        
		        if(!phoneNumber.equals(FileData.NOT_SET)) {
			        String sequenceString;
			        sequenceString = FileData.loadContactVybrationSMS(phoneNumber, context);
			        
			        // A contact's own pattern wins. The default is used only when its setting is
			        // on and a default sequence is stored.
			        if(sequenceString.equals(FileData.NOT_SET)) {
			        	
			        	if(FileData.loadSettingDefaultVybrationSMS(context)) {
				        	sequenceString = FileData.loadDefaultVybrationSMS(context);
				        	if(!sequenceString.equals(FileData.NOT_SET)) {
				        		ClassVybration newVybe;
					            newVybe = new ClassVybration(context);
					    		newVybe.setVybrationFromString(sequenceString);
					    		newVybe.play(false);
				        	}
			        	}
			        }
			        else {
			        	ClassVybration newVybe;
			            newVybe = new ClassVybration(context);
			    		newVybe.setVybrationFromString(sequenceString);
			    		newVybe.play(false);
			        }
		        }
		        
	            // The timer runs only if this broadcast switched the ringer to silent.
	            if(isOnVibrateMode) {
	    			launchTimer(context);
	    		}
			}
			else {
				//Workaround to force BUGGED phones to vibrate
				if(ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
					// Even when vybration is disabled, matching devices in vibrate mode are
					// silenced and restored by the timer.
					if(isBuggyDevice()) {
						am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						launchTimer(context);
					}
				}
			}
		}
    }
	
	/**
	 * The interval equals the total time, so onTick does no work, and onFinish sets vibrate mode
	 * after 1500 ms. The timer posts to the thread that started it.
	 */
	private void launchTimer(final Context context) {
		long interval = 1500;
		new CountDownTimer(interval, interval) {
     	   @Override
            public void onTick(long millisUntilFinished) {
     		   //Do nothing
            }

            @Override
            public void onFinish() {
            	AudioManager am = 
            		(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            	am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
         }.start();
	}
 
}
