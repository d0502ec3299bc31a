/*
 * Turns the ringer's vibrate setting on or off through the AudioManager and reads it back; the
 * setters also store the same value in system settings under VIBRATION_SETTING, but the readers
 * check only the AudioManager.
 */
package com.galbeza.vybe.settings;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.galbeza.vybe.views.ViewMain;

public class DeviceSettings {
	
	public static final String VIBRATION_SETTING = "vibrate_when_ringing";

	public static void setVibrateWhenRingingSettingOff( Context context ) {
		 try {
		 AudioManager am;
		 am = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
		 // Any exception is caught and dropped, so callers get no sign of failure, and if this
		 // call throws, the system setting below is not written.
		 am.setVibrateSetting( AudioManager.VIBRATE_TYPE_RINGER , AudioManager.VIBRATE_SETTING_OFF );
		 // Uses ViewMain.base's content resolver rather than the passed context, so that field
		 // must already be set.
		 Settings.System.putInt( ViewMain.base.getContentResolver() , VIBRATION_SETTING, AudioManager.VIBRATE_SETTING_OFF );
		 } catch ( Exception e ) {
		 }	
	}
	
	public static void setVibrateWhenRingingSettingOn( Context context ) {
		 try {
		 AudioManager am;
		 am = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
		 am.setVibrateSetting( AudioManager.VIBRATE_TYPE_RINGER , AudioManager.VIBRATE_SETTING_ON );
		 Settings.System.putInt( ViewMain.base.getContentResolver() , VIBRATION_SETTING, AudioManager.VIBRATE_SETTING_ON );
		 } catch ( Exception e ) {
		 }	
	}
	
	public static boolean isVibrateWhenRingingSettingOn( Context context ) {
		 AudioManager am;
		 am = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
		 // Only VIBRATE_SETTING_ON counts as on, so VIBRATE_SETTING_ONLY_SILENT gives false.
		 if ( am.getVibrateSetting( AudioManager.VIBRATE_TYPE_RINGER ) == AudioManager.VIBRATE_SETTING_ON ) {
			 return true;
		 } else {
			 return false;
		 }
	}
	
	public static int getIsVibrateWhenRingingSetting( Context context ) {
		 AudioManager am;
		 am = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
		 // Returns the raw constant, which keeps the only-silent case apart from on and off.
		 return am.getVibrateSetting( AudioManager.VIBRATE_TYPE_RINGER );
	}
	

}
