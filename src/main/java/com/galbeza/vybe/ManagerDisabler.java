/*
 * Holds three static checks that the receivers run before playing a pattern. Each returns true
 * when the pattern should be skipped. They read the user's settings from FileData and, only when a
 * setting is on, ask a system service for the live state.
 */
package com.galbeza.vybe;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.galbeza.vybe.settings.FileData;

public class ManagerDisabler {
	
	/**
	 * Use as
	 * 
	 * ====== TEMPLATE ======
	 * if(ManagerDisabler.shouldDisableOnScreenOn(context)) return;
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static boolean shouldDisableOnScreenOn(Context context) {
        // When the setting is off, the power service is not queried and the result is false.
        if(FileData.loadDisableOnScreenOnSetting(context)) {
        	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        	return pm.isScreenOn();
        }
		return false;
	}
	
	/**
	 * Use as
	 * 
	 * ====== TEMPLATE ======
	 * if(ManagerDisabler.shouldDisableOnCurrentRingerMode(context, ringerMode)) return;
	 * 
	 */
	public static boolean shouldDisableOnCurrentRingerMode(
			Context context,int ringerMode) {
		// Each ringer mode has its own enable setting, and a disabled setting for the current mode
		// means skip. For example, mode VIBRATE with its setting false returns true. A mode value
		// matching none of the three falls through to false.
		if(ringerMode == AudioManager.RINGER_MODE_NORMAL &&
			!FileData.loadRingerModeSettingForNormal(context))
			return true;
		
		else if(ringerMode == AudioManager.RINGER_MODE_VIBRATE && 
			!FileData.loadRingerModeSettingForVibrate(context))
			return true;
		
		else if(ringerMode == AudioManager.RINGER_MODE_SILENT &&
			!FileData.loadRingerModeSettingForSilent(context))
			return true;
		
		return false;
	}
	
	/**
	 * Use as
	 * 
	 * ====== TEMPLATE ======
	 * if(ManagerDisabler.shouldDisableDueToPhoneCall(context,lastState)) return;
	 * 
	 */
	public static boolean shouldDisableDueToPhoneCall(
			Context context,String lastState) {
		if (FileData.loadDisableOnPhoneCallSetting(context)) {
			// A null lastState becomes empty, so only the OFFHOOK check below can match.
			if (lastState == null) {
				lastState = "";
			}
			TelephonyManager telephonyManager =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state = telephonyManager.getCallState();
			// True during an active call, or when the phone rings while the last recorded state
			// was OFFHOOK. For example, a second call arriving mid-call gives state RINGING and
			// lastState OFFHOOK, so the result is true.
			if((state == TelephonyManager.CALL_STATE_RINGING && 
				lastState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
				|| state == TelephonyManager.CALL_STATE_OFFHOOK) {
				return true;
			}
		}
		return false;
	}
	
}
