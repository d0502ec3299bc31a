package com.galbeza.vybe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.settings.FileData;
import com.galbeza.vybe.views.ViewMain;

/**
 * Fields are static because each broadcast gets a new receiver instance. They carry the RINGING,
 * OFFHOOK and IDLE steps of one call.
 */
public class ReceiverCall extends BroadcastReceiver {
	
	private static boolean isFound = false;
	private static ClassVybration newVybe;
	
	private static String lastState = "";
	private static boolean isOnVibrateMode = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiver does nothing while the pro app is installed.
		if(!ViewMain.isProInstalled(context)) {
			AudioManager am = 
				(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = am.getRingerMode();
			String stateCall = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			
			if(TelephonyManager.EXTRA_STATE_RINGING.equals(stateCall)) {
				
				//Run from here to leave lastState unchanged and avoid issues with next onReceive()
				if(ManagerDisabler.shouldDisableOnCurrentRingerMode(context, ringerMode) 
						|| ManagerDisabler.shouldDisableDueToPhoneCall(context, lastState)
						|| ManagerDisabler.shouldDisableOnScreenOn(context)) return;

				isOnVibrateMode = false;
				isFound = false;
				
				String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				if(incomingNumber == null) {
					// A hidden caller is looked up under the NOT_SET key.
					incomingNumber = FileData.NOT_SET;
				}
				
				String sequenceString;
				sequenceString = FileData.loadContactVybrationCall(incomingNumber, context);
				
				if(!sequenceString.equals(FileData.NOT_SET)) {
					//If app contact pattern was set
					isFound = true;
					newVybe = new ClassVybration(context);
					newVybe.setVybrationFromString(sequenceString);
					// Calls use play(true) and messages use play(false). This one is stopped when
					// the call ends.
					newVybe.play(true);
					
				}
				else {
					//Check if app default, and set that
					if(FileData.loadSettingDefaultVybrationCall(context)) {
						sequenceString = FileData.loadDefaultVybrationCall(context);
						if(!sequenceString.equals(FileData.NOT_SET)) {
							isFound = true;
							newVybe = new ClassVybration(context);
							newVybe.setVybrationFromString(sequenceString);
							newVybe.play(true);
						}
					}
				}
				
				// Vibrate mode is silenced only when a pattern plays in its place. isOnVibrateMode
				// records the switch to silent, so it can be undone when the call goes IDLE or OFFHOOK.
				if(isFound && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					isOnVibrateMode = true;
				}
			}
			
			if(TelephonyManager.EXTRA_STATE_IDLE.equals(stateCall) || 
					TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateCall)){
				
				// newVybe is non-null only after isFound has been set.
				if(isFound) {
					newVybe.stop();
				}
				
				if(isOnVibrateMode) {
					am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					isOnVibrateMode = false;
				}
			}
			
			// The next RINGING broadcast reads this to spot a second call during OFFHOOK.
			lastState = stateCall;
		}
	}
}
