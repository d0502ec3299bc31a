/*
 * Holds the string segments for analytics entry names: screen names, action kinds, tap and event
 * names per screen, categories and a few extra keys. Every constant ends in a dot, so
 * concatenating segments yields dotted paths. For example, VIEW_MAIN + ACTION_TAP + MAIN_TAP_PLAY
 * gives "ViewMain.Tap.Play.". All members are static and final except CURRENT_VIEW, which is the
 * only shared mutable state here.
 */
package com.galbeza.vybe.enums;

public class EnumAnalytics
{
    /**
     * Not final, so any code in the process can reassign it. After start-up it holds whatever
     * value was written to it last, not a fixed segment like the rest.
     */
    public static String CURRENT_VIEW                                       = "";

    /**
     * One segment per screen. EnumTheme defines a theme, title and fullscreen flag for the same
     * five screens: main, contacts, vybrations, settings and guide.
     */
    public static final String VIEW_MAIN                                    = "ViewMain.";
    public static final String VIEW_CONTACTS                                = "ViewContacts.";
    public static final String VIEW_VYBRATIONS                              = "ViewVybrations.";
    public static final String VIEW_SETTINGS                                = "ViewSettings.";
    public static final String VIEW_GUIDE                                   = "ViewGuide.";

    /**
     * The two action kinds that the MAIN_TAP_ and MAIN_EVENT_ names below pair with.
     */
    public static final String ACTION_TAP                                   = "Tap.";
    public static final String ACTION_EVENT                                 = "Event.";

    public static final String MAIN_TAP_VYBRATIONS                          = "VybrationsList.";
    /**
     * The call variant keeps the bare "Default." while the SMS, third-party call and third-party
     * text variants add "SMS", "Call" and "Text". SETTINGS_TAP_DEFAULT_CALL and
     * SETTINGS_TAP_DEFAULT_SMS reuse the same two strings.
     */
    public static final String MAIN_TAP_DEFAULT_CALL                        = "Default.";
    public static final String MAIN_TAP_DEFAULT_SMS                         = "DefaultSMS.";
    public static final String MAIN_TAP_DEFAULT_THIRDPARTY_CALL             = "DefaultCall.";
    public static final String MAIN_TAP_DEFAULT_THIRDPARTY_TEXT             = "DefaultText.";
    /**
     * Same string as LIST_TAP_VYBRATIONS_PLAY, and MAIN_TAP_FAQ matches SETTINGS_TAP_FAQ, so the
     * segment string alone does not tell these taps apart.
     */
    public static final String MAIN_TAP_PLAY                                = "Play.";
    public static final String MAIN_TAP_RECORD                              = "Record.";
    public static final String MAIN_TAP_STOP                                = "Stop.";
    public static final String MAIN_TAP_RESET                               = "Reset.";
    public static final String MAIN_TAP_SAVE                                = "Save.";
    public static final String MAIN_TAP_VYBRATE                             = "Vybrate.";
    public static final String MAIN_TAP_CONTACTS                            = "ContactsList.";
    public static final String MAIN_TAP_SETTINGS                            = "Settings.";
    public static final String MAIN_TAP_FAQ                                 = "FAQ.";

    public static final String MAIN_EVENT_VYBRATION_GENERATED               = "VybeGenerated.";

    /**
     * Each contact-list verb has five variants. The combined one ends in "CallSMS", the one named
     * _CALL has no suffix, and the SMS, third-party call and third-party text ones end in "SMS",
     * "Call" and "Text". For example, the apply family is "ApplyCallSMS.", "Apply.", "ApplySMS.",
     * "ApplyCall." and "ApplyText.".
     */
    public static final String LIST_TAP_CONTACTS_SELECT_APPLIED             = "SelectAppliedCallSMS.";
    public static final String LIST_TAP_CONTACTS_SELECT_APPLIED_CALL        = "SelectApplied.";
    public static final String LIST_TAP_CONTACTS_SELECT_APPLIED_SMS         = "SelectAppliedSMS.";
    public static final String LIST_TAP_CONTACTS_SELECT_APPLIED_THIRDPARTY_CALL = "SelectAppliedCall.";
    public static final String LIST_TAP_CONTACTS_SELECT_APPLIED_THIRDPARTY_TEXT = "SelectAppliedText.";
    public static final String LIST_TAP_CONTACTS_APPLY                      = "ApplyCallSMS.";
    public static final String LIST_TAP_CONTACTS_APPLY_CALL                 = "Apply.";
    public static final String LIST_TAP_CONTACTS_APPLY_SMS                  = "ApplySMS.";
    public static final String LIST_TAP_CONTACTS_APPLY_THIRDPARTY_CALL      = "ApplyCall.";
    public static final String LIST_TAP_CONTACTS_APPLY_THIRDPARTY_TEXT      = "ApplyText.";
    public static final String LIST_TAP_CONTACTS_REMOVE                     = "RemoveCallSMS.";
    public static final String LIST_TAP_CONTACTS_REMOVE_CALL                = "Remove.";
    public static final String LIST_TAP_CONTACTS_REMOVE_SMS                 = "RemoveSMS.";
    public static final String LIST_TAP_CONTACTS_REMOVE_THIRDPARTY_CALL     = "RemoveCall.";
    public static final String LIST_TAP_CONTACTS_REMOVE_THIRDPARTY_TEXT     = "RemoveText.";

    /**
     * Selection taps, whose on-screen labels are EnumViews.SELECT_ALL and
     * EnumViews.SELECT_INVERSE.
     */
    public static final String LIST_TAP_SELECT_ALL                          = "SelectAll.";
    public static final String LIST_TAP_SELECT_INVERSE                      = "SelectInverse.";
    public static final String LIST_TAP_VYBRATIONS_DELETE                   = "Delete.";
    public static final String LIST_TAP_VYBRATIONS_LOAD                     = "Load.";
    public static final String LIST_TAP_VYBRATIONS_PLAY                     = "Play.";
    public static final String LIST_TAP_SEARCH_CONTACTS                     = "SearchContacts.";

    public static final String SETTINGS_TAP_DEFAULT_CALL                    = "Default.";
    public static final String SETTINGS_TAP_DEFAULT_SMS                     = "DefaultSMS.";
    public static final String SETTINGS_TAP_DEFAULT_THIRDPARTY_TEXT         = "DefaultText.";
    public static final String SETTINGS_TAP_RINGER_MODES                    = "RingerModes.";
    /**
     * Its value is SETTINGS_TAP_RINGER_MODES's "RingerModes." followed by "Save.", so it spans two
     * dotted segments rather than one.
     */
    public static final String SETTINGS_TAP_RINGER_MODES_SAVE               = "RingerModes.Save.";
    public static final String SETTINGS_TAP_DISABLE_ON_CALL                 = "DisableOnCall.";
    public static final String SETTINGS_TAP_DISABLE_ON_SCREEN_ON            = "DisableOnScreenOn.";
    public static final String SETTINGS_TAP_DEVICE_ACCESSIBILITY            = "DeviceAccessibility.";
    public static final String SETTINGS_TAP_DEVICE_NOTIFICATION_ACCESS      = "DeviceNotificationAccess.";
    public static final String SETTINGS_TAP_DEVICE_VIBRATION                = "DeviceVibration.";
    public static final String SETTINGS_TAP_DEVICE_SMS_APP_VIBRATION        = "DeviceSMSAppVibration.";
    public static final String SETTINGS_TAP_PREMIUM                         = "Premium.";
    public static final String SETTINGS_TAP_VERSION                         = "Version.";
    public static final String SETTINGS_TAP_SHARE                           = "Share.";
    public static final String SETTINGS_TAP_CHANGELOG                       = "Changelog.";
    public static final String SETTINGS_TAP_GUIDE                           = "Guide.";
    public static final String SETTINGS_TAP_FAQ                             = "FAQ.";
    public static final String SETTINGS_TAP_AUTHOR                          = "Author.";
    public static final String SETTINGS_TAP_EMAIL                           = "Email.";

    public static final String RECEIVER_SERVED                              = "VybeServed.";

    public static final String CATEGORY_USER_ACTION                         = "UserAction.";
    public static final String CATEGORY_APP_ACTION                          = "AppAction.";

    public static final String STACY                                        = "Robin.";
    public static final String PUSH_TOKEN                                   = "Token.";
}
