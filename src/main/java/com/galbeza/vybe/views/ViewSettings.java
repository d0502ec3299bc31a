/*
 * Builds the app's settings screen in code as a preference activity. onCreate creates the tracker,
 * builds each preference with its current value read from FileData, and adds them in titled
 * categories in display order; their listeners save changes back to FileData and send analytics
 * events. Several static helpers are public so other activities can reuse them with their own
 * Activity and Tracker: the changelog and FAQ dialogs, the ringer-mode picker, the enable-service
 * prompt and the ringer summary text. These dialogs clear ViewMain.base's dialog-showing flags
 * when they close, so ViewMain can show them again. The static base field holds the latest created
 * instance and serves as the Context inside listeners, so onCreate must set it before any
 * preference is built.
 */
package com.galbeza.vybe.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.galbeza.vybe.R;
import com.galbeza.vybe.ServiceAccessibility;
import com.galbeza.vybe.ServiceNotificationListener;
import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.enums.EnumAnalytics;
import com.galbeza.vybe.enums.EnumTheme;
import com.galbeza.vybe.settings.FileData;

import java.util.ArrayList;

/**
 * Extends the ActionBarSherlock preference activity so getSupportActionBar is available on a
 * classic PreferenceActivity screen.
 */
public class ViewSettings extends SherlockPreferenceActivity {
	/**
	 * Both fields are filled by trackAnalytics during onCreate. Every click and change listener
	 * and onResume use tracker, so it has to exist before the screen becomes interactive.
	 */
	private GoogleAnalytics analytics;
	private Tracker 	   tracker;

	/**
	 * Set to this in onCreate and read by listeners and by the preference factories as the Context
	 * for FileData and dialogs. A later instance overwrites it.
	 */
	private static ViewSettings base;
	/**
	 * Store page opened through ACTION_VIEW by the premium preference.
	 */
	public static final String PREMIUM_INTENT 					= "https://play.google.com/store/apps/details?id=com.itchyfingerz.vybeunlocker";
	private static final String AUTHOR_INTENT 					= "https://play.google.com/store/apps/developer?id=Example+Software+House";
	private static final String VERSION_INTENT 					= "https://play.google.com/store/apps/details?id=com.galbeza.vybe";
	/**
	 * This is a package name, not an action. The SMS-app preference passes it to setPackage to
	 * target that package's launcher activity.
	 */
	private static final String DEVICE_SMS_APP_SETTING_INTENT 	= "com.android.mms";
	/**
	 * System action string used as the Intent action that opens the device's sound settings.
	 */
	private static final String DEVICE_SOUND_SETTING_INTENT 	= "android.settings.SOUND_SETTINGS";

	private static final String SHARE_CONTENT_HEADING 		= "Share via";
	private static final String SHARE_CONTENT_SUBJECT 		= "Vybe - Custom Vibrations";
	/**
	 * The store page in VERSION_INTENT is appended to this text to form the shared message body.
	 */
	private static final String SHARE_CONTENT_TEXT 			= "Create custom notification vibrations for your phone calls, SMS, WhatsApp, Viber, Skype, Gmail and Facebook notifications! " +
															  "Try Vybe from "; 

	private static final String FAQ_BUTTON_EMAIL			= "Email";	
	private static final String FAQ_EMAIL_CONTENT_HEADING 	= "Email via";
	/**
	 * EXTRA_EMAIL and EXTRA_CC expect String arrays, so the recipients are kept as one-element
	 * arrays.
	 */
	private static final String[] 	EMAIL_TO 				= new String[] {"support@example.com"};
	private static final String[] 	EMAIL_CC 				= new String[] {"webmaster@example.com"};
	private static final String 	EMAIL_SUBJECT 			= "Need Help With Vybe";
	
	/**
	 * Category titles. onCreate adds them in this order: premium (only for non-premium users),
	 * Vybe, Device, Default, Help, About.
	 */
	private static final String PREFERENCE_CATEGORY_PREMIUM 	= "Vybe Pro";
	private static final String PREFERENCE_CATEGORY_VYBE 		= "Vybe Settings";
	private static final String PREFERENCE_CATEGORY_DEVICE 		= "Device Settings";
	private static final String PREFERENCE_CATEGORY_DEFAULT 	= "Default Vybrations";
	private static final String PREFERENCE_CATEGORY_HELP 		= "Help";
	private static final String PREFERENCE_CATEGORY_ABOUT 		= "About Vybe";
	
	private static final String DISABLE_ON_SCREEN_ON_TITLE 	 = "Disable Vybe when screen is on";
	private static final String DISABLE_ON_SCREEN_ON_SUMMARY = "Vybe will not vibrate when device screen is on";

	private static final String DEVICE_SOUND_SETTING_TITLE 		= "Phone Call Vibration";
	/**
	 * Chosen in onCreate when SDK_INT is 11 or higher; the GB text below is used for lower levels.
	 */
	private static final String DEVICE_SOUND_SETTING_ICS 		= "Disable phone call vibration from device Sound settings";
	private static final String DEVICE_SOUND_SETTING_GB 		= "Set 'Vibrate' to 'Never' for phone calls from device Sound settings";
	
	private static final String DEVICE_SMS_APP_SETTING_TITLE 	   = "Default SMS App Vibration";
	private static final String DEVICE_SMS_APP_SETTING_SUMMARY 	   = "Disable vibration on SMS notifications from default SMS app";
	private static final String DEVICE_SMS_APP_SETTING_EXCEPTION   = "Please disable SMS notification vibrations from your default SMS app for Vybe to work properly";

	/**
	 * The notification-access pair is shown on SDK 18 and up, and the accessibility pair on older
	 * levels. The click handler repeats the same SDK test, so the label always matches the
	 * settings screen it opens.
	 */
	private static final String DEVICE_NOTIFICATION_SETTING_TITLE      = "Notification access";
	private static final String DEVICE_NOTIFICATION_SETTING_SUMMARY    = "Enable Vybe from device Notification access settings";
	private static final String DEVICE_ACCESSIBILITY_SETTING_TITLE 	   = "Accessibility";
	private static final String DEVICE_ACCESSIBILITY_SETTING_SUMMARY   = "Enable Vybe from device Accessibility settings";

	private static final String DEFAULT_CALL_TITLE 	 = "Phone Call Default Vybration";
	private static final String DEFAULT_SMS_TITLE 	 = "SMS Default Vybration";
	/**
	 * Public summaries for the call and SMS default checkboxes, swapped whenever the box is
	 * toggled.
	 */
	public static final String DEFAULT_SUMMARY_ENABLED  = "Enabled for all non-vybrating contacts";
	public static final String DEFAULT_SUMMARY_DISABLED = "Disabled";
	
	private static final String GUIDE_TITLE 	 = "Guide";
	private static final String GUIDE_SUMMARY 	 = "Learn how to use Vybe's exciting features";
	private static final String SUPPORT_TITLE 	 = "Support";
	private static final String SUPPORT_SUMMARY  = "Email us for help";
	private static final String FAQ_TITLE 		 = "FAQ";
	private static final String FAQ_SUMMARY 	 = "Answers to common questions";		
	private static final String SHARE_TITLE 	 = "Share";
	private static final String SHARE_SUMMARY 	 = "Spread the word";

	private static final String VERSION_TITLE 	 = "Give Vybe a review";
	private static final String AUTHOR_TITLE 	 = "Example Software House";
	private static final String AUTHOR_SUMMARY 	 = "Try more awesome apps";
	public static final String CHANGELOG_TITLE 	 = "Changelog";
	private static final String CHANGELOG_SUMMARY = "See what's new";

	/**
	 * showDialogBoxEnableService appends the service title and a full stop to this text to form
	 * the dialog message.
	 */
	private static final String ENABLE_SERVICE_TEXT     = "Vybe is disabled! Please enable Vybe from device ";
	public static final String VYBE_DISABLED_DIALOG_TITLE 	= "Vybe disabled";
	public static final String BUTTON_CLOSE_TITLE 			= "Close";
	public static final String BUTTON_SAVE_TITLE 			= "Save";

	private static final String RINGER_MODES_TITLE 				  = "Ringer modes";
	/**
	 * The short names are joined into the preference summary. The expanded names below label the
	 * dialog rows, and their order (Normal, Vibrate, Silent) fixes indices 0, 1 and 2 in the saved
	 * arrays.
	 */
	private static final String RINGER_NORMAL_TEXT 				  = "Normal";
	private static final String RINGER_VIBRATE_TEXT 			  = "Vibrate";
	private static final String RINGER_SILENT_TEXT 				  = "Silent";
	private static final String RINGER_NORMAL_TEXT_EXPANDED 	  = "Normal (Sound + Vibrate) mode";
	private static final String RINGER_VIBRATE_TEXT_EXPANDED 	  = "Vibrate mode";
	private static final String RINGER_SILENT_TEXT_EXPANDED 	  = "Silent mode";
	/**
	 * Prefix that the summary builders complete with the joined mode names and "mode" or "modes".
	 */
	private static final String RINGER_MODES_SUMMARY_ENABLED 	  = "Vybe is enabled in ";
	public static final String RINGER_MODES_SUMMARY_DISABLED = "Vybe is disabled! Select a ringer mode to enable Vybe.";
	private static final String RINGER_MODES_DIALOG_TITLE 		  = "Select ringer modes";

	private static final String PREMIUM_TITLE 	 = "Vybe Pro";
	private static final String PREMIUM_SUMMARY  = "Custom vybrations for ALL apps, see vybration patterns on contacts and apps, ad-free and much more!";		
	
	/**
	 * Loaded in onCreate. When false, a premium category is placed at the top of the screen.
	 */
	private boolean isPremium;
	
    /**
     * EnumAnalytics.CURRENT_VIEW is a static field that is concatenated into every event label
     * built on this screen. Setting it here before tracking the view makes later taps carry the
     * settings view's name after each resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        EnumAnalytics.CURRENT_VIEW = EnumAnalytics.VIEW_SETTINGS;	
    	this.tracker.trackView(EnumAnalytics.CURRENT_VIEW);
    }
	
	/**
	 * Gets the shared analytics instance for the application context and a tracker for the
	 * property id. setStartSession(true) makes the next hit open a new session.
	 */
	private void trackAnalytics()
	{
		this.analytics = GoogleAnalytics.getInstance(getApplicationContext());
        this.tracker = analytics.getTracker("UA-XXXXXXXX-X");
        this.tracker.setStartSession(true);
	}
    
    /**
     * The order matters: the theme is set before super.onCreate so it applies to the window. base
     * is assigned before createLayout and the preference factories, which read settings through
     * it. The tracker is created before any preference can be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    { 
    	setTheme(R.style.Theme_Sherlock_Light);
    	this.getSupportActionBar().setTitle(EnumTheme.TITLE_SETTINGS);
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().setIcon(R.drawable.ic_launcher_old);
        base = this;
        // Installs a custom content view containing the ListView that the preference activity
        // binds its preferences to.
        createLayout();
        this.trackAnalytics();

        // Looks up this app's own package info only to read its versionName for the version
        // preference title. A lookup failure is swallowed here.
        PackageInfo pi = null;
	    try
	    {
	    	pi = base.getPackageManager().getPackageInfo(base.getPackageName(), 0);
	    }
	    catch (Exception e) 
	    {   
	    }

	    this.isPremium = FileData.loadPremiumStatus(this);
	    // For example, with versionName "2.4" the title becomes the app_name string, a space, then
	    // "2.4".
	    String stringVersionName = this.getResources().getString(R.string.app_name) + " " + pi.versionName;
	    
	    String deviceSoundSettingSummary;
	    // API levels below 11 use the older wording, which asks the user to set Vibrate to Never.
	    // API 11 and up use the shorter "disable vibration" text.
	    if(Build.VERSION.SDK_INT < 11)
	    	deviceSoundSettingSummary = DEVICE_SOUND_SETTING_GB;
	    else
	    	deviceSoundSettingSummary = DEVICE_SOUND_SETTING_ICS;
	    
	    Preference deviceSoundSetting   = createDeviceSoundSettingPreference(deviceSoundSettingSummary);
	    // A null intent means no view action is attached. The click listener set just below
	    // replaces the tracking listener that createPreferenceWithIntent installed, which is why
	    // it sends its own event.
	    Preference deviceSMSAppSetting  = createPreferenceWithIntent(DEVICE_SMS_APP_SETTING_TITLE, DEVICE_SMS_APP_SETTING_SUMMARY, null, EnumAnalytics.SETTINGS_TAP_DEVICE_SMS_APP_VIBRATION);
	    deviceSMSAppSetting.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			@Override
            public boolean onPreferenceClick(Preference arg0) 
 	        {
				try
				{
				    // Targets the launcher entry of the SMS package. If nothing resolves,
				    // startActivity throws and the catch shows a dialog asking the user to turn
				    // off SMS vibration by hand.
				    Intent i = new Intent(Intent.ACTION_MAIN);
				    i.addCategory(Intent.CATEGORY_LAUNCHER);
				    i.setPackage(DEVICE_SMS_APP_SETTING_INTENT);
				    // NEW_TASK starts the SMS app in its own task rather than on top of this
				    // settings screen.
				    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(i);
				}
				catch (Exception e)
				{
					AlertDialog.Builder dialogBox = new AlertDialog.Builder(base);
					dialogBox.setMessage(DEVICE_SMS_APP_SETTING_EXCEPTION);
					dialogBox.setCancelable(true);
					dialogBox.setTitle(DEVICE_SMS_APP_SETTING_TITLE);
		
					dialogBox.setNeutralButton(BUTTON_CLOSE_TITLE, new DialogInterface.OnClickListener() {
				   		public void onClick(DialogInterface dialog, int arg1)
						{
				   			dialog.dismiss();
						}});
					dialogBox.show();
				}
				
				// Runs whether the launch succeeded or failed, so the tap is counted either way.
				tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
					  	 	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_DEVICE_SMS_APP_VIBRATION,
						 EnumAnalytics.SETTINGS_TAP_DEVICE_SMS_APP_VIBRATION, 0l);
				// Returning false leaves the click unhandled. Since this preference has no intent,
				// nothing further happens.
				return false;
		   }
        });
	    
	    String accessibilitySetting_title;
	    String accessibilitySetting_summary;
	    if(Build.VERSION.SDK_INT < 18)
	    {
	    	accessibilitySetting_title   = DEVICE_ACCESSIBILITY_SETTING_TITLE;
	    	accessibilitySetting_summary = DEVICE_ACCESSIBILITY_SETTING_SUMMARY;
	    }
	    else
	    {
	    	accessibilitySetting_title   = DEVICE_NOTIFICATION_SETTING_TITLE;
	    	accessibilitySetting_summary = DEVICE_NOTIFICATION_SETTING_SUMMARY;
	    }
	    
	    // The analytics title is null because the listener below replaces the default one and
	    // tracks with the SDK-specific label instead.
	    Preference deviceAccessibilitySetting = createPreferenceWithIntent(accessibilitySetting_title, 
	    																   accessibilitySetting_summary, 
	    																   null, null);
	    deviceAccessibilitySetting.setOnPreferenceClickListener(new OnPreferenceClickListener() 
	    {
		  	public boolean onPreferenceClick(Preference arg0)
                { 
		  		String analytic_Location;
		  		// Mirrors the SDK 18 split used for the title, so an accessibility-labelled row
		  		// opens accessibility settings and a notification-access row opens
		  		// notification-listener settings.
		  		if(Build.VERSION.SDK_INT < 18)
		  		{
					ServiceAccessibility.goToSettings(base);
		  			analytic_Location = EnumAnalytics.SETTINGS_TAP_DEVICE_ACCESSIBILITY;
		  		}
		  		else
		  		{
		  			ServiceNotificationListener.goToSettings(base);
		  			analytic_Location = EnumAnalytics.SETTINGS_TAP_DEVICE_NOTIFICATION_ACCESS;
		  		}

		  		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + analytic_Location, analytic_Location, 0l);
		  		
		   		return false;
		   }
	    });
	    
	    // Default-vibration checkboxes for calls and SMS, built from their saved FileData values.
	    CheckBoxPreference checkDefaultCall = createDefaultCallCheckBoxPreference();
	    CheckBoxPreference checkDefaultSMS = createDefaultSMSCheckBoxPreference();
	    
		Preference guide = createPreferenceWithIntent(GUIDE_TITLE, GUIDE_SUMMARY, null, EnumAnalytics.SETTINGS_TAP_GUIDE);
		guide.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
		   		public boolean onPreferenceClick(Preference arg0)
                {
		   			// NO_HISTORY keeps the guide out of the back stack once the user leaves it.
		   			Intent i = new Intent(getApplicationContext(), ViewGuide.class);
    			    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    				startActivity(i);

   				    tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
					  	 	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_GUIDE,
						 EnumAnalytics.SETTINGS_TAP_GUIDE, 0l);
	 		   		return false;
		   }
		});
	   
		Preference supportEmail = createPreferenceWithIntent(SUPPORT_TITLE, SUPPORT_SUMMARY, null, EnumAnalytics.SETTINGS_TAP_EMAIL);
		supportEmail.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
		   		public boolean onPreferenceClick(Preference arg0)
                {
		   			// Shares the email flow used by the FAQ dialog's Email button, with base as
		   			// the launching Context.
		   			ViewSettings.startEmailIntent(base);
		   			
				    tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
					  	 	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_EMAIL,
						 EnumAnalytics.SETTINGS_TAP_EMAIL, 0l);
	 		   		return false;
		   }
		});
	   
		Preference faq = createPreferenceWithIntent(FAQ_TITLE, FAQ_SUMMARY, null, EnumAnalytics.SETTINGS_TAP_FAQ);
		faq.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		   		public boolean onPreferenceClick(Preference arg0)
                {
		   			// The builder is created fresh on each tap and shown at once.
		   			buildDialogBoxFAQ(base).show();
		   			
				    tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
					  	 	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_FAQ,
						 EnumAnalytics.SETTINGS_TAP_FAQ, 0l);
	 		   		return false;
		   }
		});
		
		Preference share = createPreferenceWithIntent(SHARE_TITLE, SHARE_SUMMARY, null, EnumAnalytics.SETTINGS_TAP_SHARE);
		share.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		   		public boolean onPreferenceClick(Preference arg0)
                {
		   			// Plain-text send intent wrapped in a chooser, so the user picks the sharing
		   			// app each time.
		   			Intent shareIntent = new Intent(Intent.ACTION_SEND);
		   			shareIntent.setType("text/plain");
		   			shareIntent.putExtra(Intent.EXTRA_SUBJECT, SHARE_CONTENT_SUBJECT);
		   			shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_CONTENT_TEXT + VERSION_INTENT);
		   			startActivity(Intent.createChooser(shareIntent, SHARE_CONTENT_HEADING));
		   			
				    tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
					  	 	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_SHARE,
						 EnumAnalytics.SETTINGS_TAP_SHARE, 0l);
	 		   		return false;
		   }
		});
		
		// The title is the app name plus version, and the summary is the review prompt. The
		// default listener returns false, so after tracking, the framework starts the attached
		// view intent for the store page.
		Preference version = createPreferenceWithIntent(stringVersionName, VERSION_TITLE, 
											 		  VERSION_INTENT, EnumAnalytics.SETTINGS_TAP_VERSION);
		
		// Same pattern as the version row: tracking first, then the attached store intent.
		Preference author = createPreferenceWithIntent(AUTHOR_TITLE, AUTHOR_SUMMARY, 
													 AUTHOR_INTENT, EnumAnalytics.SETTINGS_TAP_AUTHOR);

		
		Preference changelog = createPreferenceWithIntent(CHANGELOG_TITLE, CHANGELOG_SUMMARY, null, EnumAnalytics.SETTINGS_TAP_CHANGELOG);
		changelog.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
	   		public boolean onPreferenceClick(Preference arg0)
                {
				buildDialogBoxChangelog(base).show();
				
				tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
				  	 	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_CHANGELOG,
					 EnumAnalytics.SETTINGS_TAP_CHANGELOG, 0l);
				return false;
		   }
		});
	 
		// Set the screen to the display with all the preference categories
		PreferenceScreen preferenceScreen = this.getPreferenceManager().createPreferenceScreen(this);
		
		// Add Default vibrations to a separate list
		ArrayList<Preference> defaultPreferenceList = new ArrayList<Preference>();
		defaultPreferenceList.add(checkDefaultCall);
		defaultPreferenceList.add(checkDefaultSMS);
		
		// Adds one default-vibration checkbox per ClassPackage, in list order, after the call and
		// SMS boxes.
		ArrayList<ClassPackage> packageList = ClassPackage.getPackageListForAll();		 
		for(int i = 0, size = packageList.size(); i < size; ++i)
		{
			ClassPackage newPackage = packageList.get(i);
			defaultPreferenceList.add(createDefaultThirdPartyCheckBoxPreference(newPackage));
		} 	 
	 
		// Non-premium users get the premium category first, because categories appear in the order
		// they are added.
		if(!this.isPremium)
		{
		    Preference premium = createPreferenceWithIntent(PREMIUM_TITLE, PREMIUM_SUMMARY, PREMIUM_INTENT, EnumAnalytics.SETTINGS_TAP_PREMIUM);
			addPreferenceCategory(preferenceScreen, PREFERENCE_CATEGORY_PREMIUM, premium);
		}

		Preference preferenceRingerMode 	  = createRingerModePreference();
		Preference preferenceDisableOnPhoneCall = createDisableOnPhoneCallPreference();
		Preference preferenceDisableOnScreenOn  = createDisableOnScreenOnPreference();

		// The varargs overload adds a category only if at least one of its preferences is
		// non-null.
		addPreferenceCategory(preferenceScreen, PREFERENCE_CATEGORY_VYBE, preferenceRingerMode,
																		  preferenceDisableOnPhoneCall,
																		  preferenceDisableOnScreenOn);
		addPreferenceCategory(preferenceScreen, PREFERENCE_CATEGORY_DEVICE, deviceSoundSetting, 
																		  	deviceSMSAppSetting,
												                            deviceAccessibilitySetting);
		// Uses the list overload. It adds the category whenever the list itself is non-null, even
		// if the list is empty.
		addPreferenceCategory(preferenceScreen, PREFERENCE_CATEGORY_DEFAULT,	  defaultPreferenceList); 
		addPreferenceCategory(preferenceScreen, PREFERENCE_CATEGORY_HELP,      guide, 
																			   supportEmail, 
																			   faq);
		addPreferenceCategory(preferenceScreen, PREFERENCE_CATEGORY_ABOUT,     changelog, 
																			    version, 
																			    author, 
																			    share);
		// Installs the finished screen. Until this call none of the built preferences are visible.
		this.setPreferenceScreen(preferenceScreen);
    }
    
    /**
     * Reads the saved value through base, so onCreate must have assigned base before this runs.
     * The listener saves the new state immediately and returns true so the checkbox accepts the
     * change.
     */
    public CheckBoxPreference createDisableOnPhoneCallPreference()
    {
    	CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
    	checkBoxPreference.setTitle   ("Disable Vybe during phone calls");
    	checkBoxPreference.setSummary ("Vybe will not vybrate while attending phone calls");
    	checkBoxPreference.setChecked(FileData.loadDisableOnPhoneCallSetting(base));
    	
    	checkBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
    	{        	
        	@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) 
        	{
        		// For a CheckBoxPreference the proposed value arrives as a Boolean holding the new
        		// checked state.
        		Boolean value = (Boolean) newValue;
        		FileData.saveDisableOnPhoneCallSetting(base, value);
        		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
   					  	EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_DISABLE_ON_CALL,
   						EnumAnalytics.SETTINGS_TAP_DISABLE_ON_CALL, 0l);
        		return true;
            }
    	});
    	
    	return checkBoxPreference;
    }
    
    /**
     * Joins the enabled modes, read from FileData, with ", " in Normal, Vibrate, Silent order. For
     * example, Normal and Silent give "Vybe is enabled in Normal, Silent modes", and Vibrate alone
     * gives "...Vibrate mode". The trailing "s" relies on a comma, which only appears when two or
     * more modes are joined, because the prefix contains none. With no mode enabled it returns its
     * own disabled literal instead of RINGER_MODES_SUMMARY_DISABLED.
     */
    private String getRingerModeSummary()
    {
		String summary    = RINGER_MODES_SUMMARY_ENABLED;
		String newSummary = "";
		if(FileData.loadRingerModeSettingForNormal(base))
			newSummary += RINGER_NORMAL_TEXT;
		
		if(FileData.loadRingerModeSettingForVibrate(base))
		{
			if(!newSummary.equals(""))
				newSummary += ", ";
			
			newSummary += RINGER_VIBRATE_TEXT;
		}
		
		if(FileData.loadRingerModeSettingForSilent(base))
		{
			if(!newSummary.equals(""))
				newSummary += ", ";
			
			newSummary += RINGER_SILENT_TEXT;
		}
		
		if(newSummary.equals(""))
			summary = "Vybe is disabled. Select a ringer mode to enable Vybe.";
		else
		{
			summary += newSummary + " mode";
			if(summary.contains(","))
				summary += "s";
		}
		
		return summary;   	
    }
    
    private Preference createRingerModePreference()
    {
		// The summary is computed once here. Afterwards only the ringer dialog's Save button
		// refreshes it, through the preference reference passed below.
		Preference preference = createPreferenceWithIntent(RINGER_MODES_TITLE, getRingerModeSummary(), null, EnumAnalytics.SETTINGS_TAP_RINGER_MODES);
		preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference arg0)
		    {
		    	// Passing this preference lets the dialog update its summary after saving.
		    	// Returning true marks the click as handled.
		    	showDialogBoxRingerModes(base, tracker, arg0);
		    	return true;
            }
		});  
		
		return preference;
    }
    
    /**
     * Static counterpart for other activities. It builds the same joined summary from the given
     * Activity's settings and falls back to RINGER_MODES_SUMMARY_DISABLED when no mode is enabled.
     */
    public static String getRingerModeSummary(Activity base)
    {
		String summary    = RINGER_MODES_SUMMARY_ENABLED;
		String newSummary = "";
		if(FileData.loadRingerModeSettingForNormal(base))
			newSummary += RINGER_NORMAL_TEXT;
		
		if(FileData.loadRingerModeSettingForVibrate(base))
		{
			if(!newSummary.equals(""))
				newSummary += ", ";
			
			newSummary += RINGER_VIBRATE_TEXT;
		}
		
		if(FileData.loadRingerModeSettingForSilent(base))
		{
			if(!newSummary.equals(""))
				newSummary += ", ";
			
			newSummary += RINGER_SILENT_TEXT;
		}
		
		if(newSummary.equals(""))
			summary = RINGER_MODES_SUMMARY_DISABLED;
		else
		{
			summary += newSummary + " mode";
			if(summary.contains(","))
				summary += "s";
		}
		
		return summary;   	
    }
    
    /**
     * Same pattern as the phone-call checkbox: load through base, save on change, track the tap,
     * then accept the new state by returning true.
     */
    public CheckBoxPreference createDisableOnScreenOnPreference()
    {
    	CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
    	checkBoxPreference.setTitle   (DISABLE_ON_SCREEN_ON_TITLE);
    	checkBoxPreference.setSummary (DISABLE_ON_SCREEN_ON_SUMMARY);
    	checkBoxPreference.setChecked(FileData.loadDisableOnScreenOnSetting(base));
    	
    	checkBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
    	{        	
        	@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) 
        	{
        		Boolean value = (Boolean) newValue;
        		FileData.saveDisableOnScreenOnSetting(base, value);
        		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
   					  	EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_DISABLE_ON_SCREEN_ON,
   						EnumAnalytics.SETTINGS_TAP_DISABLE_ON_SCREEN_ON, 0l);
        		return true;
            }
    	});
    	
    	return checkBoxPreference;
    }
    
    /**
     * Builds the changelog text newest first. A lead paragraph is followed by three line breaks.
     * Each version starts with a header line and dash-prefixed lines, and versions are separated
     * by a blank line. The last entry has no trailing newline.
     */
    public static String getChangelogString()
    {
    	String stringChangelog = "";

    	stringChangelog += "Vybe Pro (replaces Vybe Unlocker): Custom vybrations for ALL apps, see vybration patterns on contacts and apps, improved performance, ad-free! Upgrade now!" + "\n" + "\n" + "\n";
    	stringChangelog += "v2.4"																							+ "\n";
    	stringChangelog += "- Fixed crash on phone call from unknown number "												+ "\n";
    	stringChangelog += "- Fixed device sound mode change to vibrate mode on dialing a number"							+ "\n" + "\n";
    	stringChangelog += "v2.3"																							+ "\n";
    	stringChangelog += "- SMS vibration fix for Motorola devices"														+ "\n";
    	stringChangelog += "- Minor stability improvements"																	+ "\n" + "\n";
    	stringChangelog += "v2.2"																							+ "\n";
    	stringChangelog += "- Vybe Pro users need to switch to Vybe Pro app to enjoy pro features (Vybe will get automatically disabled)"										+ "\n";
    	stringChangelog += "- Implemented Notification access service (for Android 4.3+ only)"								+ "\n";
    	stringChangelog += "- Added setting to disable vybrations when screen is on"										+ "\n";
     	stringChangelog += "- Implemented proper sorting for contact names with diacritics"									+ "\n";
    	stringChangelog += "- Added support email option directly on settings page"											+ "\n";
    	stringChangelog += "- Minor UX improvements"																		+ "\n" + "\n";
    	stringChangelog += "v2.1"																							+ "\n";
    	stringChangelog += "- Minor crash fix during phone call"															+ "\n";
    	stringChangelog += "- Added interstitial ad on exit"									 							+ "\n" + "\n";
    	stringChangelog += "v2.0"																							+ "\n";
    	stringChangelog += "- Added ringer mode setting to configure Vybe during Normal, Vibrate and Silent modes."			+ "\n";
    	stringChangelog += "- Added setting to disable Vybe during phone calls"							 					+ "\n";
    	stringChangelog += "- Fixed extraneous vybrations for Gmail and other third-party apps"						 	+ "\n";
    	stringChangelog += "- Added translucent navigation bar on Main screen (Android KitKat 4.4+ only)"					+ "\n";
    	stringChangelog += "- Minor bug fixes and UX enhancements" 															+ "\n" + "\n";
    	stringChangelog += "v1.9"																							+ "\n";
    	stringChangelog += "- Fixed continuous vibration while recording for low-end HTC and Samsung devices"				+ "\n";
    	stringChangelog += "- Fixed custom SMS vibration in Vibration mode for Nexus 4 and Galaxy Nexus" 					+ "\n";
    	stringChangelog += "- Fixed compatibility with Vybe Unlocker"									 					+ "\n";
    	stringChangelog += "- Fixed banner ads" 																			+ "\n";
    	stringChangelog += "- Bug fixes and stability improvements"															+ "\n";
    	stringChangelog += "- Easter egg! " 																				+ "\n" + "\n";    		
    	stringChangelog += "v1.8"																							+ "\n";
    	stringChangelog += "- G'bye full-screen ads: full-screen ads have been replaced by less intrusive advertising; please consider buying the unlocker app" 		+ "\n" + "\n";    	
    	stringChangelog += "v1.7"																							+ "\n";
    	stringChangelog += "- Ads are now less aggressive"																	+ "\n";
    	stringChangelog += "- Vybration fix when Facebook Messenger chat-heads are opened"									+ "\n";
    	stringChangelog += "- Stability improvements"																		+ "\n" + "\n";    	
    	stringChangelog += "v1.6"																							+ "\n";
    	stringChangelog += "- Added support for WhatsApp, Viber, Skype, Gmail, Facebook and Facebook Messenger! (Enable Vybe from your device's Accessibility settings to enable third-party vibrations)"					+ "\n";
    	stringChangelog += "- Vybe is now ad-supported; please consider buying the unlocker app"							+ "\n";
    	stringChangelog += "- Refined app icon"																				+ "\n";
    	stringChangelog += "- Added new FAQ section"																		+ "\n";
    	stringChangelog += "- Changelog dialog box now appears automatically on each update"								+ "\n";
    	stringChangelog += "- Fixed device ringer mode changing bug"														+ "\n";
    	stringChangelog += "- Lots of stability and UX improvements"														+ "\n" + "\n";    	
    	stringChangelog += "v1.5"																							+ "\n";
    	stringChangelog += "- Fixed crash on some devices during vybration pattern recording and app opening/resuming"		+ "\n";
    	stringChangelog += "- Improved Contacts list loading"															+ "\n";
    	stringChangelog += "- Removed even more extraneous app permissions"													+ "\n";
    	stringChangelog += "- Minor UX improvements" 																		+ "\n" + "\n";    	
    	stringChangelog += "v1.4"																							+ "\n";
    	stringChangelog += "- Fixed crash when vybration recorder time finishes"											+ "\n" + "\n";    	
    	stringChangelog += "v1.3"																							+ "\n";
    	stringChangelog += "- Support for SMS vybrations added!"															+ "\n";
    	stringChangelog += "- Contacts search feature added in Contacts list"			 									+ "\n";
    	stringChangelog += "- Vybration on Main screen is now persistent (it will not refresh on app relaunch)"			+ "\n";
    	stringChangelog += "- Updated Guide for new features and with improved image quality"								+ "\n";
    	stringChangelog += "- New Changelog section added in Settings"														+ "\n";
    	stringChangelog += "- Updated action-bar icons and other UI enhancements"											+ "\n";
    	stringChangelog += "- Fix for application crash on resuming after a long time"										+ "\n";
    	stringChangelog += "- Removed extraneous app permissions"															+ "\n";
    	stringChangelog += "- Minor bug fixes" 																				+ "\n" + "\n"; 
    	stringChangelog += "v1.2"																							+ "\n";
    	stringChangelog += "- Contacts list crash fix for Huawei U8666E and other similar devices" 							+ "\n" + "\n"; 
    	stringChangelog += "v1.1"																							+ "\n";
    	stringChangelog += "- Critical bug fix for application crash during phone call"										+ "\n";
    	stringChangelog += "- Vybration properly disables itself when call is picked or dismissed"							+ "\n";
    	stringChangelog += "- Contacts list loading and scrolling improved"													+ "\n";
    	stringChangelog += "- Fix for device sound mode getting mute after call is received"								+ "\n";
    	stringChangelog += "- Applying and removing vybration on multiple contacts is now dismissible"						+ "\n";
    	stringChangelog += "- Vybration pattern recording improved"															+ "\n";
    	stringChangelog += "- App guide improved" 																			+ "\n";
    	stringChangelog += "- Minor UI improvements for low-end devices"													+ "\n" + "\n";
    	stringChangelog += "v1.0"																							+ "\n";
    	stringChangelog += "- Vybe launched!";
    	return stringChangelog;
    }
    
	/**
	 * Returns the builder rather than a dialog, so callers can adjust it before calling show().
	 * Both cancelling and the Close button simply dismiss it.
	 */
	public static AlertDialog.Builder buildDialogBoxChangelog(Context context)
	{
		AlertDialog.Builder dialogBox = new AlertDialog.Builder(context);
		dialogBox.setMessage(getChangelogString());
		dialogBox.setCancelable(true);
		dialogBox.setTitle(CHANGELOG_TITLE);

		dialogBox.setNeutralButton(BUTTON_CLOSE_TITLE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1)
			{
				dialog.dismiss();
			}
		});

		return dialogBox;
	}
	
	/**
	 * context is final because the button listeners capture it. AlertDialog dismisses itself after
	 * any of its buttons is pressed, so the Guide and Email handlers only need to start their
	 * activities.
	 */
	public static AlertDialog.Builder buildDialogBoxFAQ(final Context context)
	{
		AlertDialog.Builder dialogBox = new AlertDialog.Builder(context);
		dialogBox.setMessage(getFAQString());
		dialogBox.setCancelable(true);
		dialogBox.setTitle(FAQ_TITLE);

		dialogBox.setNeutralButton(GUIDE_TITLE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1)
			{
   			    // Opens the guide with NO_HISTORY, matching the Guide preference on the settings
   			    // screen.
   			    Intent i = new Intent(context, ViewGuide.class);
			    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    			context.startActivity(i);
			}
		});
		
		dialogBox.setNegativeButton(BUTTON_CLOSE_TITLE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1)
			{
				dialog.dismiss();
			}
		});
		
		dialogBox.setPositiveButton(FAQ_BUTTON_EMAIL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1)
			{
				startEmailIntent(context);
			}
		});

		return dialogBox;
	}
	
	/**
	 * Builds a support email prefilled with the device description and lets the user choose an
	 * email app through a chooser.
	 */
	private static void startEmailIntent(Context context)
	{
		String stringManufacturer = "";		
		try
		{
			// Capitalises the manufacturer and prefixes a space, for example "samsung" becomes "
			// Samsung". If charAt fails on an empty value, the catch keeps the raw value already
			// assigned.
			stringManufacturer     = Build.MANUFACTURER;
			char first 			   = stringManufacturer.charAt(0);
	        stringManufacturer     = " " + Character.toUpperCase(first) + stringManufacturer.substring(1);
		}
		catch (Exception e)
		{
			
		}
   
        
		// The resulting body line is "Sent from", the manufacturer, the model, then "running
		// Android" with the release string, followed by two line breaks so the user can type below
		// it.
		String deviceModel 		= "Sent from " + stringManufacturer + " " + Build.MODEL + " running Android " + Build.VERSION.RELEASE + "." + "\n" + "\n";
		
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL,   EMAIL_TO);
		i.putExtra(Intent.EXTRA_CC, 	 EMAIL_CC);
		i.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
		i.putExtra(Intent.EXTRA_TEXT,    deviceModel);
		// The text/html type limits the chooser to apps that accept that type.
		i.setType("text/html");
		context.startActivity(Intent.createChooser(i, FAQ_EMAIL_CONTENT_HEADING));
	}
	
	public static String getFAQString()
	{
		String stringFAQ = "";
		
		stringFAQ += "- What does Vybe do?"													+ "\n" + "\n";
		stringFAQ += "Vybe allows you to create custom vibrations for your contacts for phone calls, SMS, WhatsApp and Viber " +
					 "messages. Vybe also supports app-wide custom vibrations for Skype, Gmail, Facebook and Facebook Messenger." 
																							+ "\n" + "\n" + "\n";
		stringFAQ += "- How do I use Vybe to create custom vibrations for my contacts and apps?" 
																							+ "\n" + "\n";
		stringFAQ += "Have a look at the in-app Guide to learn how to use Vybe." 
																							+ "\n" + "\n" + "\n";
		stringFAQ += "- Vybe isn't working well for phone calls and/or SMS messages. Help!"
																							+ "\n" + "\n";
		stringFAQ += "Make sure you have turned vibration off from your device\u2019s Sound and default SMS app\u2019s settings. " +
				     "Also ensure that you have set Vybe to be enabled for atleast one device ringer mode."
																							+ "\n" + "\n" + "\n"; 
		stringFAQ += "- Vybe isn't working well for third-party apps. Help!"
																							+ "\n" + "\n";
		stringFAQ += "Make sure you have enabled Vybe from your device\u2019s Accessibility settings. Also make sure that you have " +
					 "turned notifications on and vibrations off from your third-party apps' notification settings. " +
					 "Also ensure that you have set Vybe to be enabled for atleast one device ringer mode. " +
					 "Do note that other apps that control your device's vibrations or notifications may interfere with " +
					 "Vybe so try disabling/uninstalling them as well." 
																							+ "\n" + "\n" + "\n";
		stringFAQ += "- How does Vybe work for phone calls and SMS messages?" 
																							+ "\n" + "\n";
		stringFAQ += "Vybe compares incoming call and SMS numbers with the phone numbers of your contacts. A custom vibration " +
					 "is fired whenever a phone number match is found." 
																							+ "\n" + "\n" + "\n";
		stringFAQ += "- How does Vybe work for WhatsApp and Viber?" 
																							+ "\n" + "\n";
		stringFAQ += "Vybe reads the notification generated by WhatsApp and Viber. In order to figure out which contact " +
					 "generated that notification, Vybe compares that notification's text and the contact's name. " +
					 "Make sure you have notifications on and vibration off in your WhatsApp and Viber notification settings." 
																							+ "\n" + "\n" + "\n";
		stringFAQ += "- How does Vybe work for other supported third-party apps?" 
																							+ "\n" + "\n";
		stringFAQ += "Vybe reads the notifications generated on your device and fires a vybration for the app that generated " +
					 "that notification. Make sure you have notifications on and vibration off in your third-party apps' " +
					 "notification settings." 
																							+ "\n" + "\n" + "\n";
		stringFAQ += "- Sometimes Vybe fires a vybration for the wrong contacts in WhatsApp and Viber. Why?" 
																							+ "\n" + "\n";
		stringFAQ += "Vybe looks at the text in WhatsApp and Viber notifications to figure out which contact messaged you and " +
					 "through which group. Sometimes a custom vibration will fire if a WhatsApp or Viber group name is the same " +
					 "as your contact's name as there is no good way to distinguish between the name of the group and contact." 
																							+ "\n" + "\n" + "\n";
		stringFAQ += "- I love this app and want to thank you. How?"
																							+ "\n" + "\n";
		stringFAQ += "Please consider purchasing Vybe Pro and email us with your thoughts and appreciation!"; 
		
		return stringFAQ;
	}

	/**
	 * Title and the two summaries come from the ClassPackage, and the saved state is keyed by its
	 * package name. The values are copied into final locals so the listener can swap summaries and
	 * build a per-package event label, for example the third-party tap text followed by the
	 * package name.
	 */
	private CheckBoxPreference createDefaultThirdPartyCheckBoxPreference(ClassPackage newPackage)
	{ 		
		final String title 				= newPackage.getStringSettingTitle();
		final String summaryEnabled  	= newPackage.getStringSettingSummaryEnabled();
		final String summaryDisabled 	= newPackage.getStringSettingSummaryDisabled();
		final String packageName 		= newPackage.getName();
		
		CheckBoxPreference check = new CheckBoxPreference(this);
		check.setTitle(title);
		
		if(FileData.loadSettingDefaultVybrationThirdParty(base, packageName))
		{
			check.setSummary(summaryEnabled);
			check.setChecked(true);
		}
		else
		{
			check.setSummary(summaryDisabled);
			check.setChecked(false);
		}
        	
		check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
		{
			@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) 
        	{
				// Saves first, then updates the summary to match the new state. Returning true
				// lets the checkbox keep the new value.
				Boolean value = (Boolean) newValue;
        		FileData.saveSettingDefaultVybrationThirdParty(base, packageName, value);
        		if(value)
        			preference.setSummary(summaryEnabled);
        		else
        			preference.setSummary(summaryDisabled);
        		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
					  	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_DEFAULT_THIRDPARTY_TEXT + packageName,
						 EnumAnalytics.SETTINGS_TAP_DEFAULT_THIRDPARTY_TEXT + packageName, 0l);
            	return true;
            }
    	});
        	
		return check;
	}
	
	/**
	 * Not cancelable, so the back key does not close it. Each exit path clears
	 * ViewMain.base.isShowingServiceDialogBox, with a null check because ViewMain may not be
	 * running.
	 */
	public static void showDialogBoxEnableService(final Activity base, final String title)
	{
		AlertDialog.Builder dialogBox = new AlertDialog.Builder(base);
		
		dialogBox.setMessage(ENABLE_SERVICE_TEXT + title + ".");
		dialogBox.setCancelable(false);
		dialogBox.setTitle(VYBE_DISABLED_DIALOG_TITLE);
		dialogBox.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				if(ViewMain.base != null)
					ViewMain.base.isShowingServiceDialogBox = false;
				
				// Opens settings only for a title equal to one of the two service titles. Any
				// other title just clears the flag.
				if(title.equals(ServiceNotificationListener.TITLE))
			    	ServiceNotificationListener.goToSettings(base);
			    else if(title.equals(ServiceAccessibility.TITLE))
			    	ServiceAccessibility.goToSettings(base);  	
			}});
		
		dialogBox.setNegativeButton(BUTTON_CLOSE_TITLE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				if(ViewMain.base != null)
					ViewMain.base.isShowingServiceDialogBox = false;
				
				dialog.dismiss();
			}});
		
		dialogBox.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
				if(ViewMain.base != null)
					ViewMain.base.isShowingServiceDialogBox = false;
			}
		});
		
		dialogBox.show();
	}
	
	/**
	 * Tracks the dialog opening and shows a three-row multi-choice list seeded from the saved
	 * modes. Clicks change only newCheckedItems, indexed 0 Normal, 1 Vibrate, 2 Silent. Save
	 * writes all three values at once, while cancelling writes nothing. preference may be null
	 * when no summary row needs refreshing.
	 */
	public static void showDialogBoxRingerModes(final Activity base, final Tracker tracker, final Preference preference)
	{
		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
				  	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_RINGER_MODES,
					 EnumAnalytics.SETTINGS_TAP_RINGER_MODES, 0l); 
		
		final boolean wasRingerNormal = FileData.loadRingerModeSettingForNormal(base);
		final boolean wasRingerVibrate = FileData.loadRingerModeSettingForVibrate(base);
		final boolean wasRingerSilent = FileData.loadRingerModeSettingForSilent(base);

		AlertDialog.Builder dialogBox = new AlertDialog.Builder(base);
		dialogBox.setCancelable(true);
		dialogBox.setTitle(RINGER_MODES_DIALOG_TITLE);
	
		final String[] 	items 			   = {RINGER_NORMAL_TEXT_EXPANDED, RINGER_VIBRATE_TEXT_EXPANDED, RINGER_SILENT_TEXT_EXPANDED};
		final boolean[] checkedItems 	   = {wasRingerNormal, wasRingerVibrate, wasRingerSilent};
		// Kept separate from checkedItems so the user's picks are tracked in their own array,
		// which Save reads.
		final boolean[] newCheckedItems    = {wasRingerNormal, wasRingerVibrate, wasRingerSilent};
		dialogBox.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener () {
		    public void onClick(DialogInterface dialog, int which, boolean isChecked) 
		    {
		        newCheckedItems[which] = isChecked;
		    }
		});
		
		dialogBox.setPositiveButton(BUTTON_SAVE_TITLE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) 
		    {
				if(ViewMain.base != null)
					ViewMain.base.isShowingRingerDialogBox = false;
				
				FileData.saveRingerModeSetting(base, newCheckedItems[0], newCheckedItems[1], newCheckedItems[2]);
				
				// Null when opened from showDialogBoxEnableVybeRingerMode, which has no summary
				// row to refresh.
				if(preference != null)
					preference.setSummary(getRingerModeSummary(base));
				
		        // Encodes the three choices for the event label. For example, Normal and Silent
		        // only give "true.false.true.".
		        String checkedItemsString = newCheckedItems[0] + "." + newCheckedItems[1] + "." + newCheckedItems[2] + ".";
		        tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
			    	 	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_RINGER_MODES_SAVE,
					 	 EnumAnalytics.SETTINGS_TAP_RINGER_MODES_SAVE + checkedItemsString, 0l);
		}});
			
		dialogBox.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
				if(ViewMain.base != null)
					ViewMain.base.isShowingRingerDialogBox = false;
			}
		});
		
		dialogBox.show();
	}
	
	/**
	 * Non-cancelable prompt shown when no ringer mode is enabled. Its positive button opens the
	 * ringer picker with no preference to refresh, and that picker clears isShowingRingerDialogBox
	 * on Save or cancel.
	 */
	public static void showDialogBoxEnableVybeRingerMode(final Activity base, final Tracker tracker)
	{
		AlertDialog.Builder dialogBox = new AlertDialog.Builder(base);
		
		dialogBox.setMessage(RINGER_MODES_SUMMARY_DISABLED);
		dialogBox.setCancelable(false);
		dialogBox.setTitle(VYBE_DISABLED_DIALOG_TITLE);
		dialogBox.setPositiveButton(RINGER_MODES_TITLE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				showDialogBoxRingerModes(base, tracker, null);
			}});
		
		dialogBox.setNegativeButton(BUTTON_CLOSE_TITLE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				if(ViewMain.base != null)
					ViewMain.base.isShowingRingerDialogBox = false;
				
				dialog.dismiss();
			}});
		
		dialogBox.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
				if(ViewMain.base != null)
					ViewMain.base.isShowingServiceDialogBox = false;
			}
		});
		
		dialogBox.show();
	}
	
	/**
	 * Reads the saved state through this, while the listener saves through base. Note the save
	 * call's argument order: value first, then the Context.
	 */
	private CheckBoxPreference createDefaultSMSCheckBoxPreference()
	{ 		
		CheckBoxPreference check = new CheckBoxPreference(this);
		check.setTitle(DEFAULT_SMS_TITLE);
		
		if(FileData.loadSettingDefaultVybrationSMS(this))
		{
			check.setSummary(DEFAULT_SUMMARY_ENABLED);
			check.setChecked(true);
		}
		else
		{
			check.setSummary(DEFAULT_SUMMARY_DISABLED);
			check.setChecked(false);
		}
        	
		check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
		{        	
			@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) 
        	{
				Boolean value = (Boolean) newValue;
        		FileData.saveSettingDefaultVybrationSMS(value, base);
        		if(value)
        			preference.setSummary(DEFAULT_SUMMARY_ENABLED);
        		else
        			preference.setSummary(DEFAULT_SUMMARY_DISABLED);
        		
        		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
					  	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_DEFAULT_SMS,
						 EnumAnalytics.SETTINGS_TAP_DEFAULT_SMS, 0l);
            	return true;
            }
    	});
        	
		return check;
	}
	
	/**
	 * Same structure as the SMS checkbox, backed by the call default-vibration setting.
	 */
	private CheckBoxPreference createDefaultCallCheckBoxPreference()
	{ 		
		CheckBoxPreference check = new CheckBoxPreference(this);
		check.setTitle(DEFAULT_CALL_TITLE);
		
		if(FileData.loadSettingDefaultVybrationCall(this))
		{
			check.setSummary(DEFAULT_SUMMARY_ENABLED);
			check.setChecked(true);
		}
		else
		{
			check.setSummary(DEFAULT_SUMMARY_DISABLED);
			check.setChecked(false);
		}
        	
		check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
		{
			@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) 
        	{
				Boolean value = (Boolean) newValue;
        		FileData.saveSettingDefaultVybrationCall(value, base);
        		if(value)
        			preference.setSummary(DEFAULT_SUMMARY_ENABLED);
        		else
        			preference.setSummary(DEFAULT_SUMMARY_DISABLED);
        		
        		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
					  	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_DEFAULT_CALL,
						 EnumAnalytics.SETTINGS_TAP_DEFAULT_CALL, 0l);
            	return true;
            }
    	});
        	
		return check;
	}
	
	
	/**
	 * A first pass checks whether any preference is non-null. Only then is a titled category
	 * created and attached to the screen before its children are added, which gives the children
	 * the screen's preference manager. Null entries are skipped. Returns whether the category was
	 * added.
	 */
	private boolean addPreferenceCategory(PreferenceScreen preferenceScreen, String titleCategory, Preference... preferences)
	{
		boolean addPreference = false;
		for(Preference preference : preferences)
			if(preference != null)
				addPreference = true;
		
		if(addPreference)
		{
			PreferenceCategory preferenceCategory = new PreferenceCategory(this);
			preferenceCategory.setTitle(titleCategory);
			preferenceScreen.addPreference(preferenceCategory);
			for(Preference preference : preferences)
			{
				if(preference != null)
				{
					preferenceCategory.addPreference(preference);
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * List overload. A null list adds nothing and returns false. Otherwise the category is added
	 * even for an empty list, and every element is added without a null check.
	 */
	private boolean addPreferenceCategory(PreferenceScreen preferenceScreen, String titleCategory, ArrayList<Preference> preferences)
	{
		if(preferences != null)
		{
			PreferenceCategory preferenceCategory = new PreferenceCategory(this);
			preferenceCategory.setTitle(titleCategory);
			preferenceScreen.addPreference(preferenceCategory);
			for(int i = 0, size = preferences.size(); i < size; ++i)
			{
				preferenceCategory.addPreference(preferences.get(i));
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * The click opens the system sound settings in a new task and sends its own event. Returning
	 * false is harmless because no intent is attached.
	 */
	private Preference createDeviceSoundSettingPreference(String deviceSoundSettingSummary)
	{
		Preference pref = new Preference(this);
		pref.setTitle(DEVICE_SOUND_SETTING_TITLE);
		pref.setSummary(deviceSoundSettingSummary);
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference arg0)
                {
		    		Intent i = new Intent(DEVICE_SOUND_SETTING_INTENT);
		    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		startActivity(i);
		    		
		    		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
 					  	 	 EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.SETTINGS_TAP_DEVICE_VIBRATION,
 					 		 EnumAnalytics.SETTINGS_TAP_DEVICE_VIBRATION, 0l);
		   		return false;
		    }
		});
		
		return pref;
	}
	
	/**
	 * Shared factory. When intent is non-null, its string is parsed as a URI and attached as an
	 * ACTION_VIEW intent in a new task. The listener only tracks the tap and returns false, so the
	 * framework then launches that attached intent. Callers that set their own click listener
	 * replace this tracking listener entirely.
	 */
	private Preference createPreferenceWithIntent(String title, String summary, 
												  String intent, final String analyticsTitle)
	{    
		Preference pref = new Preference(this);
		pref.setTitle(title);
		pref.setSummary(summary);
		
		if(intent != null)
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(intent));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pref.setIntent(i);
		}
		
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
		   	public boolean onPreferenceClick(Preference arg0)
                	{ 
		   		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, 
  					  EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + analyticsTitle,
  					  analyticsTitle, 0l);
		   		return false;
		   }
		});
		
		return pref;		
	}
    
    /**
     * Builds a vertical layout with an optional banner ad above the list. The ListView's weight of
     * 1 lets it fill the height the ad leaves free.
     */
    private void createLayout()
    {
    	LinearLayout layout = new LinearLayout(this);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	
    	ListView listView = new ListView(this);
        // android.R.id.list is the id the preference activity looks up to find the list that
        // displays its preferences.
        listView.setId(android.R.id.list);
        LinearLayout.LayoutParams listviewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        listView.setLayoutParams(listviewLayout);
    	
    	// Called before the list is added so that any ad sits at the top.
    	this.showBannerAd(layout);

        layout.addView(listView);
        this.setContentView(layout);
    }
    
    /**
     * Adds a smart banner only when ViewMain.isProInstalled reports false for this Context.
     * Otherwise the layout holds just the list.
     */
    private void showBannerAd(LinearLayout layout)
    {    	
    	if(!ViewMain.isProInstalled(this))
    	{
        	AdView adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
            adView.refreshDrawableState();
            adView.setVisibility(View.VISIBLE);
            
            AdRequest adRequest = new AdRequest();
            // Requests an ad with an empty request. The view is added to the layout at once,
            // before any ad has arrived.
            adView.loadAd(adRequest);
            
            layout.addView(adView);
    	}
    }
}
