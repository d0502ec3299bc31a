/*
 * Collects look settings for the five screens: a theme style, a fullscreen flag and a title for
 * each, plus shared colors and the placeholder contact image. Values come from three sources: app
 * resource IDs (R.style, R.drawable, R.color), a platform resource ID, and ARGB ints built with
 * Color. A resource ID and an ARGB int cannot be used in place of each other.
 */
package com.galbeza.vybe.enums;

import android.graphics.Color;

import com.galbeza.vybe.R;

/*************************************************************
 * Theme enums
 *
 ************************************************************/
public class EnumTheme
{
    /**
     * All five screens point at the same Sherlock light style, but each constant can be switched
     * on its own without touching the rest.
     */
    public static final int     THEME_VIEW_MAIN                             = R.style.Theme_Sherlock_Light;
    public static final int     THEME_VIEW_CONTACTS                         = R.style.Theme_Sherlock_Light;
    public static final int     THEME_VIEW_VYBRATIONS                       = R.style.Theme_Sherlock_Light;
    public static final int     THEME_VIEW_SETTINGS                         = R.style.Theme_Sherlock_Light;
    public static final int     THEME_VIEW_GUIDE                            = R.style.Theme_Sherlock_Light;

    public static final int     IMAGE_EMPTY_CONTACT                         = R.drawable.contact_item_empty;

    /**
     * COLOR_LIST_BACKGROUND and COLOR_LIST_SELECTED hold resource IDs, not color values, so they
     * must be resolved through Resources wherever an ARGB int is expected. COLOR_WHITE,
     * COLOR_GUIDE_BACKGROUND and COLOR_GUIDE_BUTTON_CLOSE are already ARGB ints.
     */
    public static final int     COLOR_LIST_BACKGROUND                       = android.R.color.transparent;
    /**
     * Fully opaque light grey with 235 in each channel, not pure white.
     */
    public static final int     COLOR_WHITE                                 = Color.argb(255, 235, 235, 235);
    public static final int     COLOR_GUIDE_BACKGROUND                      = Color.argb(255, 51, 51, 51);
    public static final int     COLOR_GUIDE_BUTTON_CLOSE                    = Color.BLACK;
    public static final int     COLOR_LIST_SELECTED                         = R.color.selection;

    /**
     * Only the guide screen is fullscreen.
     */
    public static final boolean IS_MAIN_FULLSCREEN                          = false;
    public static final boolean IS_CONTACTS_FULLSCREEN                      = false;
    public static final boolean IS_VYBRATIONS_FULLSCREEN                    = false;
    public static final boolean IS_SETTINGS_FULLSCREEN                      = false;
    public static final boolean IS_GUIDE_FULLSCREEN                         = true;

    public static final String  TITLE_MAIN                                  = "Vybe";
    public static final String  TITLE_CONTACTS                              = "Contacts";
    public static final String  TITLE_VYBRATIONS                            = "Vybrations";
    public static final String  TITLE_SETTINGS                              = "Settings";
    public static final String  TITLE_GUIDE                                 = "Guide";
}
