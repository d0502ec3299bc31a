/*
 * Persists the app's settings, per-contact vibration choices and saved vibration patterns as
 * static helpers over one SharedPreferences file named after the app's package, opened in
 * MODE_PRIVATE on every call. Each write goes through apply, so it is committed before the method
 * returns. Several key shapes share that one namespace: fixed constants for flags, a raw phone
 * number for call entries, SMS_CONTACT_PREFIX plus a number for SMS entries, a package name plus a
 * suffix or contact name for third-party entries, and VYBRATOR_ plus a timestamp for saved
 * patterns. Number lookups scan every key and match with PhoneNumberUtils.compare, and string
 * values may pair a vybration with a graph joined by SEPARATOR.
 */
package com.galbeza.vybe.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.classes.ClassVybration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileData
{
	/**
	 * Key of the boolean read by loadPremiumStatus, which stays false until savePremiumStatus
	 * writes a value.
	 */
	public static final String ADS_DISABLED_STATUS = "ADS_DISABLED_STATUS";
	/**
	 * Boolean flag that saveGCMTokenIsGeneratedStatus only ever sets to true; the token text
	 * itself lives under GCM_TOKEN_VALUE.
	 */
	public static final String GCM_TOKEN = "GCM_TOKEN";
	public static final String FIRST_RUN = "FIRST_RUN";
	/**
	 * Prefix joined with the app's version code, so each installed version gets its own flag.
	 */
	public static final String FIRST_RUN_AFTER_UPDATE = "FIRST_RUN_AFTER_UPDATE";
	public static final String GCM_TOKEN_VALUE = "GCM_TOKEN_VALUE";
	
	/**
	 * Prepended to a number to form an SMS contact key; getMatchingSavedNumberCall skips keys
	 * containing it, so SMS and call entries for one number stay apart.
	 */
	public static final String SMS_CONTACT_PREFIX      = "SMS_CONTACT_NUMBER";
	/**
	 * Joins the vybration string and the graph string in one stored value; split treats it as a
	 * regex, and it holds no regex metacharacters, so it matches literally.
	 */
	public static final String SEPARATOR               = "_SEPARATOR_";
	public static final String DEFAULT_VYBRATION_CALL  = "DEFAULT_VYBRATION";
	public static final String DEFAULT_VYBRATION_SMS   = "SMS_DEFAULT_VYBRATION";
	/**
	 * Default returned by the string loaders when a key is absent, and the sentinel every caller
	 * compares against with equals.
	 */
	public static final String NOT_SET                 = "NOT_SET";
	/**
	 * Prefix of saved-pattern keys, followed by the millisecond timestamp taken at save time.
	 */
	public static final String VYBRATOR                = "VYBRATOR_";
	public static final String MAIN_VYBRATION_AND_GRAPH = "MAIN_VYBRATION_AND_GRAPH";
	public static final String SETTING_DEFAULT_VYBRATION_CALL = "SETTING_DEFAULT_VYBRATION";
	public static final String SETTING_DEFAULT_VYBRATION_SMS = "SETTING_DEFAULT_VYBRATION_SMS";
	public static final String SETTING_DISABLE_ON_SCREEN_ON  = "SETTING_DISABLE_ON_SCREEN_ON";
	public static final String SETTING_DISABLE_ON_PHONE_CALL = "SETTING_DISABLE_ON_PHONE_CALL";
	public static final String SETTING_RINGER_MODE_NORMAL    = "SETTING_RINGER_MODE_NORMAL";
	public static final String SETTING_RINGER_MODE_VIBRATE   = "SETTING_RINGER_MODE_VIBRATE";
	public static final String SETTING_RINGER_MODE_SILENT    = "SETTING_RINGER_MODE_SILENT";
	public static final String VYBE_PRO_DIALOG_BOX_COUNT     = "VYBE_PRO_DIALOG_BOX_COUNT";
	
	
	/**
	 * Suffix appended to a third-party package name to form that package's default-vybration key.
	 */
	public static final String DEFAULT_VYBRATION_THIRD_PARTY = "DEFAULT_VYBRATION_THIRD_PARTY";
	public static final String SETTING_DEFAULT_VYBRATION_THIRD_PARTY = "SETTING_DEFAULT_VYBRATION_THIRD_PARTY";
	
	
	
	public static void saveVybeProDialogBoxCount(Context context, int count)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putInt(VYBE_PRO_DIALOG_BOX_COUNT, count));
	}
	
	
	
	public static int loadVybeProDialogBoxCount(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		// Returns 0 when no count has been saved yet.
		return preferences.getInt(VYBE_PRO_DIALOG_BOX_COUNT, 0);
	}
	
	
	
	public static void saveDisableOnScreenOnSetting(Context context, boolean isDisabled)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putBoolean(SETTING_DISABLE_ON_SCREEN_ON, isDisabled));
	}
	
	
	
	public static boolean loadDisableOnScreenOnSetting(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		// Defaults to false, so this setting counts as off until saved.
		return preferences.getBoolean(SETTING_DISABLE_ON_SCREEN_ON, false);
	}

	
	
	public static void saveDisableOnPhoneCallSetting(Context context, boolean isDisabled)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putBoolean(SETTING_DISABLE_ON_PHONE_CALL, isDisabled));
	}
	
	
	
	public static boolean loadDisableOnPhoneCallSetting(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		// Defaults to true, unlike the screen-on setting, so it counts as on until the user saves
		// false.
		return preferences.getBoolean(SETTING_DISABLE_ON_PHONE_CALL, true);
	}

	
	
	/**
	 * Each flag is written with its own editor and commit, so the three are persisted one after
	 * another rather than in one edit.
	 */
	public static void saveRingerModeSetting(Context context, boolean isEnabledOnNormal, boolean isEnabledOnVibrate, boolean isEnabledOnSilent)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putBoolean(SETTING_RINGER_MODE_NORMAL, isEnabledOnNormal));
		editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putBoolean(SETTING_RINGER_MODE_VIBRATE, isEnabledOnVibrate));
		editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putBoolean(SETTING_RINGER_MODE_SILENT, isEnabledOnSilent));
	}
	
	public static void saveRingerModeSettingForNormal(Context context, boolean isEnabled)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putBoolean(SETTING_RINGER_MODE_NORMAL, isEnabled));
	}
	
	public static void saveRingerModeSettingForVibrate(Context context, boolean isEnabled)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putBoolean(SETTING_RINGER_MODE_VIBRATE, isEnabled));
	}
	
	public static void saveRingerModeSettingForSilent(Context context, boolean isEnabled)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putBoolean(SETTING_RINGER_MODE_SILENT, isEnabled));
	}
	
	public static boolean loadRingerModeSettingForNormal(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		// Normal and vibrate modes default to enabled; silent mode defaults to disabled.
		return preferences.getBoolean(SETTING_RINGER_MODE_NORMAL, true);
	}
	
	public static boolean loadRingerModeSettingForVibrate(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		return preferences.getBoolean(SETTING_RINGER_MODE_VIBRATE, true);
	}
	
	public static boolean loadRingerModeSettingForSilent(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		return preferences.getBoolean(SETTING_RINGER_MODE_SILENT, false);
	}
	
	/**
	 * Every save and remove in this class goes through here, so each change is written
	 * synchronously on the calling thread by commit().
	 */
	@TargetApi(9)
	private static void apply(SharedPreferences.Editor editor)
	{
	    editor.commit();
	}
	
	
	public static void saveDefaultVybrationThirdParty(Context context, String packageName, String vybration)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		// The key is packageName immediately followed by the suffix, e.g. "com.example.app"
		// becomes "com.example.appDEFAULT_VYBRATION_THIRD_PARTY".
		apply(editor.putString(packageName + DEFAULT_VYBRATION_THIRD_PARTY, vybration));
	}

	
	
	public static String loadDefaultVybrationThirdParty (Context context, String packageName)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Returns NOT_SET when this package has no default stored.
		return preferences.getString(packageName + DEFAULT_VYBRATION_THIRD_PARTY, NOT_SET);
	}
	
	
	
	public static void saveContactVybrationThirdParty(Context context, String packageName, String contactName, String vybration, String graph)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		// The key is packageName immediately followed by contactName, so
		// loadAllVybrationKeysThirdParty can recover the contact name by stripping the package
		// prefix.
		apply(editor.putString(packageName + contactName, vybration));
	}
	
	
	
	public static String loadContactGraphThirdParty (Context context, String packageName, String contactName)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		String str = preferences.getString(packageName + contactName, NOT_SET);
		
		// Only a value holding SEPARATOR carries a graph; element 1 is the text after the first
		// SEPARATOR.
		if (str.contains(SEPARATOR))
		{
			String vybrationAndGraph[] = str.split(SEPARATOR);
			
			return vybrationAndGraph[1];
		}
		else
		{
			return NOT_SET;
		}
	}
	
	
	
	public static String loadContactVybrationThirdParty (Context context, String packageName, String contactName)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		String str = preferences.getString(packageName + contactName, NOT_SET);
		
		// Without a SEPARATOR the stored value is the vybration alone and comes back whole; a
		// missing key therefore returns NOT_SET through this branch.
		if (str.contains(SEPARATOR))
		{
			String vybrationAndGraph[] = str.split(SEPARATOR);
			
			return vybrationAndGraph[0];
		}
		else
		{
			return str;
		}
	}
	

	
	public static void removeContactVybrationThirdParty(Context context, String packageName, String contactName)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		// Removes the exact concatenated key; unlike the SMS and call removals, no loose number
		// matching is done.
		apply(preferences.edit().remove(packageName + contactName));
	}
	
	
	
	public static void saveSettingDefaultVybrationThirdParty(Context context, String packageName, boolean useDefault)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		apply(editor.putBoolean(packageName + SETTING_DEFAULT_VYBRATION_THIRD_PARTY, useDefault));
	}
	
	
	
	public static boolean loadSettingDefaultVybrationThirdParty(Context context, String packageName)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		// Defaults to false, so a package uses its per-contact entries until this is saved as
		// true.
		return preferences.getBoolean(packageName + SETTING_DEFAULT_VYBRATION_THIRD_PARTY, false);
	}
	
	
	
	/**
	 * Returns every key starting with packageName, with it stripped. This includes the package's own
	 * default and setting keys: "com.example.appDEFAULT_VYBRATION_THIRD_PARTY" yields
	 * "DEFAULT_VYBRATION_THIRD_PARTY".
	 */
	public static ArrayList<String> loadAllVybrationKeysThirdParty(Context context, String packageName)
	{
		ArrayList<String> array = new ArrayList<>();

		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

	    Object[] o = sp.getAll().keySet().toArray();

    	for (Object keyId : o)
        {
    		String s;
        	if (((String) keyId).startsWith(packageName))
        	{
        		s = ((String) keyId).substring(packageName.length());
        		array.add(s);
        	}
        }

	    return array;		
	}
	
	
	
	public static void savePremiumStatus(boolean status, Context context)
	{
		apply(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(ADS_DISABLED_STATUS, status));
	}
	
	
	
	public static boolean loadPremiumStatus(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		return sp.getBoolean(ADS_DISABLED_STATUS, false);
	}
	
	
	/**
	 * The string is stored as given, whether it names a vybration or marks the default as
	 * disabled.
	 */
	public static void saveDefaultVybrationSMS(String vybrationOrDisabledString, final Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		apply(editor.putString(DEFAULT_VYBRATION_SMS, vybrationOrDisabledString));
	}
	
	
	
	public static String loadDefaultVybrationSMS(final Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Returns NOT_SET when no SMS default has been saved.
		return preferences.getString(DEFAULT_VYBRATION_SMS, NOT_SET);
	}
	
	
	
	public static void saveContactVybrationSMS(String contactNumber, String vybration, String graph, final Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		// A number such as "12345" is stored under "SMS_CONTACT_NUMBER12345", and
		// getMatchingSavedNumberSMS later strips that prefix back off to compare.
		apply(editor.putString(SMS_CONTACT_PREFIX + contactNumber, vybration));
	}

	
	
	public static String loadContactGraphSMS (final String contactNumber, final Context context)
	{
		// The incoming number may be formatted differently from the saved one, so the full saved
		// key is found by loose comparison first.
		String savedNumber = getMatchingSavedNumberSMS(contactNumber, context);
		if (savedNumber.equals(NOT_SET)) return NOT_SET;
		
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		// savedNumber is already the complete prefixed key, so it is read directly.
		String str = preferences.getString(savedNumber, NOT_SET);
		
		if (str.contains(SEPARATOR))
		{
			String vybrationAndGraph[] = str.split(SEPARATOR);
			
			return vybrationAndGraph[1];
		}
		else
		{
			return NOT_SET;
		}
	}
	
	
	
	public static String loadContactVybrationSMS (final String contactNumber, final Context context)
	{
		String savedNumber = getMatchingSavedNumberSMS(contactNumber, context);
		if (savedNumber.equals(NOT_SET)) return NOT_SET;
		
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		String str = preferences.getString(savedNumber, NOT_SET);
		
		if (str.contains(SEPARATOR))
		{
			String vybrationAndGraph[] = str.split(SEPARATOR);
			
			return vybrationAndGraph[0];
		}
		else
		{
			return str;
		}
	}
	
	

	public static void removeContactVybrationSMS(final String number, final Context context)
	{
		// Only the first key that loosely matches the number is removed; nothing happens when none
		// matches.
		String match = getMatchingSavedNumberSMS(number, context);
				
		if (!match.equals(NOT_SET))
		{
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			apply(preferences.edit().remove(match));
		}
	}
	
	
	
	public static void saveDefaultVybrationCall(String vybrationOrDisabledString, final Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		apply(editor.putString(DEFAULT_VYBRATION_CALL, vybrationOrDisabledString));
	}
	
	
	
	public static String loadDefaultVybrationCall(final Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return preferences.getString(DEFAULT_VYBRATION_CALL, NOT_SET);
	}
	
	
	
	public static void saveContactVybrationCall(String contactNumber, String vybration, String graph, final Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		// The raw number is the key with no prefix, which is why getMatchingSavedNumberCall has to
		// filter out every other kind of key.
		apply(editor.putString(contactNumber, vybration));
	}

	
	
	public static String loadContactGraphCall (final String contactNumber, final Context context)
	{
		String savedNumber;
		// The lookup, the read and the split all sit inside the try, so any exception among them
		// yields NOT_SET.
		try
		{
			savedNumber = getMatchingSavedNumberCall(contactNumber, context);
			if (savedNumber.equals(NOT_SET)) return NOT_SET;
			
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			
			String str = preferences.getString(savedNumber, NOT_SET);
			
			if (str.contains(SEPARATOR))
			{
				String vybrationAndGraph[] = str.split(SEPARATOR);
				
				// A value ending in SEPARATOR, such as "abc_SEPARATOR_", splits to ["abc"] because
				// split drops trailing empty strings; index 1 then throws and the catch returns
				// NOT_SET.
				return vybrationAndGraph[1];
			}
			else
			{
				return NOT_SET;
			}
		}
		catch(Exception e)
		{
			return NOT_SET;
		}
	}
	
	
	
	public static String loadContactVybrationCall (final String contactNumber, final Context context)
	{
		String savedNumber;
		try
		{
			savedNumber = getMatchingSavedNumberCall(contactNumber, context);
			if (savedNumber.equals(NOT_SET)) return NOT_SET;
			
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			
			String str = preferences.getString(savedNumber, NOT_SET);
			
			if (str.contains(SEPARATOR))
			{
				String vybrationAndGraph[] = str.split(SEPARATOR);
				
				// Element 0 is the text before the first SEPARATOR.
				return vybrationAndGraph[0];
			}
			else
			{
				return str;
			}
		}
		catch(Exception e)
		{
			return NOT_SET;
		}
	}
	
	

	public static void removeContactVybrationCall(final String number, final Context context)
	{
		// There is no try here, so an exception from the key scan reaches the caller.
		String match = getMatchingSavedNumberCall(number, context);
				
		if (!match.equals(NOT_SET))
		{
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			apply(preferences.edit().remove(match));
		}
	}

	
	
	private static String getMatchingSavedNumberSMS(String contactNumber, final Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
	    Object[] o = sp.getAll().keySet().toArray();
	    for (Object keyId : o)
        {
        	// The test is contains, not startsWith, and replaceAll removes every occurrence of the
        	// prefix; for "SMS_CONTACT_NUMBER12345" this leaves "12345" to compare.
        	if (((String) keyId).contains(SMS_CONTACT_PREFIX))
        	{
        		String savedNumber = ((String) keyId).replaceAll (SMS_CONTACT_PREFIX, "");
        		
        		if (compareNumbers(contactNumber, savedNumber))
        		{
        			// Rebuilding prefix plus number gives back the stored key when the prefix
        			// appears once, at the start, as saveContactVybrationSMS writes it.
        			return SMS_CONTACT_PREFIX + savedNumber;
        		}
        	}
        }
	    
	    // NOT_SET is returned when no SMS key loosely matches, including when the store is empty.
	    return NOT_SET;
	}
	
	
	
	/**
	 * Every key that does not contain SMS_CONTACT_PREFIX and does not start with a ClassPackage
	 * package name is a candidate, settings and flags included, and each is passed to
	 * PhoneNumberUtils.compare, which skips letters. The first match in getAll()
	 * iteration order wins, and that order is unspecified when several keys match.
	 */
	private static String getMatchingSavedNumberCall(String contactNumber, final Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
	    Object[] o = sp.getAll().keySet().toArray();
	    // The package list is fetched once per lookup and reused for every key.
	    ArrayList<String> packageNames = ClassPackage.getPackageNameListForAll();
	    for (Object keyId : o)
        {
        	boolean isThirdPartyKey = false;
        	for (String packageName : packageNames)
        	{
        		// The loop does not break, but the flag only ever goes from false to true, so the
        		// result is the same.
        		if (((String) keyId).startsWith(packageName)) isThirdPartyKey = true;
        	}
        	if (!((String) keyId).contains(SMS_CONTACT_PREFIX) && !isThirdPartyKey)
        	{
        		String savedNumber = (String) keyId;
        		
        		if (compareNumbers(contactNumber, savedNumber))
        		{
        			// The raw key is returned because it is exactly what saveContactVybrationCall
        			// stored, so callers can pass it straight to getString or remove.
        			return savedNumber;
        		}
        	}
        }
	    
	    return NOT_SET;
	}
	
	

	/**
	 * Both the SMS and the call lookups match through here, so a change to number matching belongs
	 * in one place.
	 */
	private static boolean compareNumbers (String number1, String number2)
	{
		return PhoneNumberUtils.compare(number1, number2);
	}
	
	
	public static void saveMainVybrationAndGraph(final ClassVybration vybration, final Context context)
	{
		String vybrationString = NOT_SET;
		String graphString = NOT_SET;
		
		// A null vybration is stored as NOT_SET on both sides of the separator, which
		// loadMainVybrationAndGraph reads back as null.
		if (vybration == null)
		{
			vybrationString = NOT_SET;
			graphString = NOT_SET;
		}
		else
		{
			vybrationString = vybration.toString(); 
			graphString     = vybration.getGraphSeriesString();
		}
				
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		// For example, vybration text "A" and graph text "B" are stored as "A_SEPARATOR_B".
		String savedString = (vybrationString + SEPARATOR + graphString);
		apply(editor.putString(MAIN_VYBRATION_AND_GRAPH, savedString));
	}
	
	
	
	public static ClassVybration loadMainVybrationAndGraph(final Context context)
	{
		// The object is built before anything is read, but it is returned only when both halves
		// parse.
		ClassVybration vybe = new ClassVybration(context);
		
		try
		{
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			String str = preferences.getString(MAIN_VYBRATION_AND_GRAPH, NOT_SET);
			
			// Both the never-saved case (NOT_SET) and the saved-null case
			// (NOT_SET_SEPARATOR_NOT_SET) return null.
			if (str.equals(NOT_SET + SEPARATOR + NOT_SET) || (str.equals(NOT_SET)))
			{
				return null;
			}
			
			// A value with no graph part splits to one element; index 1 then throws, and the catch
			// returns null, as it does for any failure in the setters.
			String vybrationAndGraph[] = str.split(SEPARATOR);
			vybe.setVybrationFromString      (vybrationAndGraph[0]);
			vybe.setGraphSeriesFromGraphString(vybrationAndGraph[1]);
		}
		catch (Exception e)
		{
			return null;
		}
		
		return vybe;
	}
	
	
	
	public static void saveVybrationAndGraph(final ClassVybration vybration, final Context context)
	{
		// vybration must be non-null; unlike saveMainVybrationAndGraph there is no null branch
		// before toString is called.
		String vybrationString = vybration.toString();
		String graphString = vybration.getGraphSeriesString();
		// The timestamp makes each key unique per millisecond; two saves within the same
		// millisecond share a key, and the later one overwrites the earlier.
		String key = VYBRATOR + (System.currentTimeMillis());
		
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		String savedString = (vybrationString + SEPARATOR + graphString);
		apply(editor.putString(key, savedString));
	}
	
	
	
	public static void removeVybrationAndGraph(String key, final Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		
		// key must be the full preference key, e.g. the id loadAllVybrationsAndGraphs sets on each
		// ClassVybration.
		apply(editor.remove(key));
	}
	
	
	
	//KEYS ARE SORTED USING TIME TAKEN FROM SYSTEM CURRRENT TIME IN MILLISECONDS
	public static ArrayList<ClassVybration> loadAllVybrationsAndGraphs(final Context context)
	{
		ArrayList<ClassVybration> array = new ArrayList<>();

		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

	    Object[] o = sp.getAll().keySet().toArray();
	    
	    //SHOW VYBRATIONS FROM OLDEST TO NEWEST
	    Arrays.sort(o, new Comparator<Object>() {
	                        @Override
	                        public int compare(Object o1, Object o2) {
	                            return ((String) o1).compareTo((String) o2);
	                        }
	            });
    	
    	for (Object keyId : o)
        {
        	// Every key is sorted, but only those containing VYBRATOR_ anywhere are loaded.
        	if (((String) keyId).contains(VYBRATOR))
        	{
        		// A stored value lacking SEPARATOR splits to one element, so index 1 below throws;
        		// nothing here catches it, and it leaves this method.
        		String vybrationAndGraph[] = sp.getString((String)keyId, NOT_SET).split(SEPARATOR);
        		
        		ClassVybration vybe = new ClassVybration(context);
        		// The preference key becomes the id, so the same key can later be handed to
        		// removeVybrationAndGraph.
        		vybe.setId((String) keyId);
            	vybe.setVybrationFromString(vybrationAndGraph[0]);
            	vybe.setGraphSeriesFromGraphString(vybrationAndGraph[1]);
            	
            	// Both halves are logged at verbose level for each loaded pattern.
            	Log.v("vybration", vybrationAndGraph[0]);
            	Log.v("graph", vybrationAndGraph[1]);

            	array.add(vybe);
        	}
        }

	    return array;
	}

	
	
	public static void saveSettingDefaultVybrationSMS(boolean enabled, final Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		apply(editor.putBoolean(SETTING_DEFAULT_VYBRATION_SMS, enabled));
	}
	
	
	
	public static boolean loadSettingDefaultVybrationSMS(final Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Defaults to false until saveSettingDefaultVybrationSMS stores a value.
		return preferences.getBoolean(SETTING_DEFAULT_VYBRATION_SMS, false);
	}
	
	
	
	public static void saveSettingDefaultVybrationCall(boolean enabled, final Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		apply(editor.putBoolean(SETTING_DEFAULT_VYBRATION_CALL, enabled));
	}
	
	
	
	public static boolean loadSettingDefaultVybrationCall(final Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Defaults to false until saveSettingDefaultVybrationCall stores a value.
		return preferences.getBoolean(SETTING_DEFAULT_VYBRATION_CALL, false);
	}
	
	
	
	public static void saveIsFirstRunStatusToTrue(Context context)
	{
		// Only ever writes true; no method here sets the flag back to false.
		apply(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(FIRST_RUN, true));
	}
	
	
	
	public static boolean loadIsFirstRunStatus(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);		
		// false means the flag has never been saved.
		return sp.getBoolean(FIRST_RUN, false);
	}
	
	
	
	public static void saveIsFirstRunAfterUpdateStatusToTrue(Context context)
	{
		String versionCode = getAppVersionCode(context);
		// For version code 12 the key becomes "FIRST_RUN_AFTER_UPDATE12", so a new version code
		// starts from a fresh key.
		apply(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(FIRST_RUN_AFTER_UPDATE + versionCode, true));
	}
	
	
	
	public static boolean loadIsFirstRunAfterUpdateStatus(Context context)
	{
		String versionCode = getAppVersionCode(context);		
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);		
		// After each update the new key is absent, so this returns false until
		// saveIsFirstRunAfterUpdateStatusToTrue runs for that version.
		return sp.getBoolean(FIRST_RUN_AFTER_UPDATE + versionCode, false);
	}
	
	
	
	private static String getAppVersionCode(Context context)
	{
		// versionCode is an int on PackageInfo; appending "" turns it into the decimal text used
		// in the key.
		String versionCode = "0";
		
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode + "";
		}
		catch (Exception e)
		{
			// Any lookup failure falls back to "0", so it shares a key with an actual version code
			// of 0.
			return "0";
		}
		
		return versionCode;
	}
	
	
	
	public static void saveGCMTokenIsGeneratedStatus(Context context)
	{
		apply(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(GCM_TOKEN, true));
	}
	
	
	
	public static void saveGCMToken(String token, Context context)
	{
		// The token text is stored separately from the boolean flag under GCM_TOKEN.
		apply(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(GCM_TOKEN_VALUE, token));
	}
	
	public static String loadGCMToken(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);		
		// Returns NOT_SET until saveGCMToken has run.
		return sp.getString(GCM_TOKEN_VALUE, NOT_SET);
	}
	
	
	public static boolean loadGCMTokenIsGeneratedStatus(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);		
		// false means saveGCMTokenIsGeneratedStatus has never run.
		return sp.getBoolean(GCM_TOKEN, false);
	}
}
