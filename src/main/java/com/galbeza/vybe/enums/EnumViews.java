/*
 * Fixed user-facing text and short timings for the views: a button label, empty-list and loading
 * placeholders, toast messages, selection labels and app status tags.
 */
package com.galbeza.vybe.enums;

public class EnumViews
{
    public static final String  BUTTON_CLOSE_TEXT           = "Close";
    /**
     * Fade in and fade out are both 20, so the button appears and disappears at the same speed.
     */
    public static final int     BUTTON_FADE_IN_TIME         = 20;
    public static final int     BUTTON_FADE_OUT_TIME        = 20;

    public static final String  VYBRATIONS_EMPTY            = "No vybrations saved";
    public static final String  CONTACTS_EMPTY              = "No contacts available";
    public static final String  SEARCH_EMPTY                = "No contacts found";
    public static final String  LOADING_EMPTY               = "Loading...";

    public static final String  TOAST_VYBRATION_SAVED       = "Vybration saved";
    public static final String  TOAST_VYBRATION_LOADED      = "Vybration loaded";

    public static final String  TOAST_ADS_DISABLED          = "Thank you for supporting Vybe. Ads are now disabled!";
    public static final String  TOAST_DEFAULT_SET_SMS       = "Vybration set as default for SMS notifications";
    public static final String  TOAST_DEFAULT_SET_CALL      = "Vybration set as default for phone calls";

    /**
     * Ends with a space, so text appended right after it stays separated: "Selected " + 3 gives
     * "Selected 3".
     */
    public static final String  LIST_SELECTED               = "Selected ";
    public static final String  SELECT_ALL                  = "Select all";
    public static final String  SELECT_INVERSE              = "Select inverse";
    public static final String  SELECT_APPLIED              = "Select applied";
    /**
     * Both status tags carry their own parentheses, so they can be shown as they are.
     */
    public static final String  APP_STATUS_AD_SUPPORTED     = "(Ad-supported)";
    public static final String  APP_STATUS_PREMIUM          = "(Premium)";
}
