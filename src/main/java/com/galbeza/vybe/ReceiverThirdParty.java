package com.galbeza.vybe;

import android.content.Context;
import android.media.AudioManager;

import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.settings.FileData;

import java.util.ArrayList;

/**
 * Shared by both notification sources to choose a vibration for another app's notification.
 */
public class ReceiverThirdParty {
	
	/**
	 * These texts are compared with equals, so only an exact match is filtered.
	 */
	public static final String DONT_SKYPE_1 = "[Skype signed in]";
	public static final String DONT_FACEBOOK_MESSENGER_1 = "[]";
	
	public static void listen(
			Context context,ArrayList<String> packagesAll,
			ArrayList<String> packagesContacts, 
			String packageName,String eventText)
	{
		AudioManager am = 
				(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
			
		if(!ManagerDisabler.shouldDisableOnCurrentRingerMode(context, ringerMode) 
				&& !ManagerDisabler.shouldDisableDueToPhoneCall(context, null)
				&& !ManagerDisabler.shouldDisableOnScreenOn(context)) {
			// Packages outside packagesAll are ignored.
			if(packagesAll.contains(packageName)) {
				
				boolean contactWasFound = false;
				
				//Check if this package has contact patterns set
				if(packagesContacts.contains(packageName)) {
					//Get all contacts keys
			        ArrayList<String> keysNames;
			        keysNames = FileData.loadAllVybrationKeysThirdParty(context,packageName);
			        String keyName,sequenceString;
			        for(int i=0 ; i < keysNames.size() ; i++)
			        {
			            keyName = keysNames.get(i);
			            // Keys match as substrings of the event text. The first key in list order
			            // wins.
			            if(eventText.contains(keyName))
			            {
			            	sequenceString = FileData.loadContactVybrationThirdParty(context,packageName,keyName);
			            	if(!sequenceString.equals(FileData.NOT_SET)) {
			            		ClassVybration newVybe;
					            newVybe = new ClassVybration(context);
					    		newVybe.setVybrationFromString(sequenceString);
					    		newVybe.play(false);
			            		contactWasFound = true;
			            	}
			            	// The loop stops even when the pattern is NOT_SET, so a matched key
			            	// without a pattern falls back to the default.
			            	break;//No need to find more
			            }
			        }
				}
				
				//If not a contact specific vybration, play default if application is enabled
				if(!contactWasFound) {
					
					// The default applies only if it is enabled for this package.
					if(FileData.loadSettingDefaultVybrationThirdParty(context,packageName)) {
						
						//A hack for in Skype to filter out some notifications
						if(packageName.equals(ClassPackage.PACKAGE_SKYPE)) {
							// These filters run only on the default path. A contact match still
							// vibrates.
							if(eventText.equals(DONT_SKYPE_1)) {
								return;
							}
						}
						
						//A hack for in Facebook Messenger to filter out some notifications
						if(packageName.equals(ClassPackage.PACKAGE_FACEBOOK_MESSENGER)) {
							if(eventText.equals(DONT_FACEBOOK_MESSENGER_1)) {
								return;
							}
						}
						
						//Get the default sequence and play
						String sequenceString;
						sequenceString = FileData.loadDefaultVybrationThirdParty(context,packageName);
			        	if(!sequenceString.equals(FileData.NOT_SET)) {
			        		ClassVybration newVybe;
				            newVybe = new ClassVybration(context);
				    		newVybe.setVybrationFromString(sequenceString);
				    		newVybe.play(false);
			        	}
					}
				}
			}
		}
	}
}
