/*
 * Builds a static catalogue of supported messaging apps as ClassPackage records. Each record ties
 * a package name to its menu view ids, status image and display strings. getPackageList creates
 * the full list in a fixed order, and getPackageListForContacts filters it down to entries flagged
 * for contacts. The lookup methods walk those lists to map a clicked view id back to an action or
 * a package name. Every call builds fresh objects, so changes made through the setters on a
 * returned record are not seen by later calls.
 */
package com.galbeza.vybe.classes;

import com.galbeza.vybe.R;

import java.util.ArrayList;

public class ClassPackage {
	
	public final static String PACKAGE_WHATSAPP = "com.whatsapp";
	public final static String PACKAGE_VIBER = "com.viber.voip";
	public final static String PACKAGE_BBM = "com.bbm";
	public final static String PACKAGE_FACEBOOK = "com.facebook.katana";
	public final static String PACKAGE_FACEBOOK_MESSENGER = "com.facebook.orca";
	public final static String PACKAGE_GOOGLE_PLUS = "com.google.android.apps.plus";
	public final static String PACKAGE_HANGOUTS = "com.google.android.talk";
	public final static String PACKAGE_TWITTER = "com.twitter.android";
	public final static String PACKAGE_FOURSQUARE = "com.joelapenna.foursquared";
	public final static String PACKAGE_INSTAGRAM = "com.instagram.android";
	public final static String PACKAGE_CHATON = "com.sec.chaton";
	public final static String PACKAGE_LINE = "jp.naver.line.android";
	public final static String PACKAGE_GMAIL = "com.google.android.gm";
	public final static String PACKAGE_EMAIL_AOSP = "com.google.android.email";
	public final static String PACKAGE_EMAIL_SAMSUNG = "";
	public final static String PACKAGE_EMAIL_HTC = "com.htc.android.mail";
	public final static String PACKAGE_SKYPE = "com.skype.raider";
	public final static String PACKAGE_SNAPCHAT = "com.snapchat.android";
	public final static String PACKAGE_GOOGLE_CALENDAR = "com.google.android.calendar";
	public final static String PACKAGE_TUMBLR = "com.tumblr";
	public final static String PACKAGE_PINTEREST = "com.pinterest";
	public final static String PACKAGE_TANGO = "com.sgiggle.production";
	public final static String PACKAGE_VINE = "co.vine.android";
	
	/**
	 * Results of getItemAction, telling which of a package's three contact-menu items was hit.
	 */
	public final static String ACTION_SELECT = "ACTION_SELECT";
	public final static String ACTION_APPLY = "ACTION_APPLY";
	public final static String ACTION_REMOVE = "ACTION_REMOVE";
	/**
	 * Placeholder id for packages that have no contact-menu views, status image or play drawable.
	 */
	private final static int NULL_VALUE = -1;
	
	/**
	 * Only contact packages are searched, so NULL_VALUE entries never match here. Each package is
	 * checked as apply, then select, then remove. For example,
	 * R.id.contactMenuRemoveContactViberText finds no hit at WhatsApp and returns ACTION_REMOVE at
	 * Viber. An unmatched id returns an empty string.
	 */
	public static String getItemAction(int itemId) {
		ArrayList<ClassPackage> listPackages = getPackageListForContacts();
		int size = listPackages.size();
		for (int i = 0; i < size; i++) {
			ClassPackage newPackage = listPackages.get(i);
			if (newPackage.getViewContactsListApply() == itemId) return ACTION_APPLY;
			if (newPackage.getViewContactsListSelect() == itemId) return ACTION_SELECT;
			if (newPackage.getViewContactsListRemove() == itemId) return ACTION_REMOVE;
		}
		return "";
	}
	
	/**
	 * Names come out in getPackageList order, one per package, six in all.
	 */
	public static ArrayList<String> getPackageNameListForAll() {
		ArrayList<ClassPackage> listPackages = getPackageListForAll();
		ArrayList<String> listPackageNames = new ArrayList<String>();
		int size = listPackages.size();
		for (int i = 0; i < size; i++) listPackageNames.add(listPackages.get(i).getName());
		return listPackageNames;
	}
	
	/**
	 * With the current flags this yields only the WhatsApp and Viber package names, in that order.
	 */
	public static ArrayList<String> getPackageNameListForContacts() {
		ArrayList<ClassPackage> listPackages = getPackageListForContacts();
		ArrayList<String> listPackageNames = new ArrayList<String>();
		int size = listPackages.size();
		for (int i = 0; i < size; i++) listPackageNames.add(listPackages.get(i).getName());
		return listPackageNames;
	}
	
	/**
	 * Unlike getItemAction, this searches every package and returns the name of whichever package
	 * owns the matching menu item. For example, R.id.contactMenuSelectAppliedWhatsappText gives
	 * "com.whatsapp", and an unmatched id gives an empty string.
	 */
	public static String getPackageNameFromItem(int itemId) {
		ArrayList<ClassPackage> listPackages = getPackageListForAll();
		int size = listPackages.size();
		for (int i = 0; i < size; i++) {
			ClassPackage newPackage = listPackages.get(i);
			if (newPackage.getViewContactsListApply() == itemId || newPackage.getViewContactsListRemove() == itemId || newPackage.getViewContactsListSelect() == itemId) {
				return newPackage.getName();
			}
		}
		return "";
	}
	
	/**
	 * The constructor takes the ids in apply, remove, select order, which is why each Remove id
	 * comes before the SelectApplied id in every row. Only the first two rows are flagged for
	 * contacts and carry real contact-menu, status-image and drawable ids. The other rows fill
	 * those slots with NULL_VALUE and keep only their main-menu default view.
	 */
	private static ArrayList<ClassPackage> getPackageList() {
		ArrayList<ClassPackage> packages = new ArrayList<ClassPackage>();
		packages.add(new ClassPackage(true, PACKAGE_WHATSAPP, "WhatsApp", R.id.contactMenuApplyContactWhatsappText, R.id.contactMenuRemoveContactWhatsappText, R.id.contactMenuSelectAppliedWhatsappText, R.id.mainMenuDefaultWhatsappText, R.id.imageViewVibrationStatusWhatsappText, "Enabled for all non-vybrating contacts", "Disabled", R.drawable.status_whatsapp));
		packages.add(new ClassPackage(true, PACKAGE_VIBER, "Viber", R.id.contactMenuApplyContactViberText, R.id.contactMenuRemoveContactViberText, R.id.contactMenuSelectAppliedViberText, R.id.mainMenuDefaultViberText, R.id.imageViewVibrationStatusViberText, "Enabled for all non-vybrating contacts", "Disabled", R.drawable.status_viber));
		packages.add(new ClassPackage(false, PACKAGE_SKYPE, "Skype", NULL_VALUE, NULL_VALUE, NULL_VALUE, R.id.mainMenuDefaultSkypeText, NULL_VALUE, "Enabled for all non-vybrating contacts", "Disabled", NULL_VALUE));
		packages.add(new ClassPackage(false, PACKAGE_GMAIL, "Gmail", NULL_VALUE, NULL_VALUE, NULL_VALUE, R.id.mainMenuDefaultGmailText, NULL_VALUE, "Enabled for all non-vybrating contacts", "Disabled", NULL_VALUE));
		packages.add(new ClassPackage(false, PACKAGE_FACEBOOK, "Facebook", NULL_VALUE, NULL_VALUE, NULL_VALUE, R.id.mainMenuDefaultFacebookText, NULL_VALUE, "Enabled for all non-vybrating contacts", "Disabled", NULL_VALUE));
		packages.add(new ClassPackage(false, PACKAGE_FACEBOOK_MESSENGER, "Facebook Messenger", NULL_VALUE, NULL_VALUE, NULL_VALUE, R.id.mainMenuDefaultFacebookMessengerText, NULL_VALUE, "Enabled for all non-vybrating contacts", "Disabled", NULL_VALUE));
		return packages;
	}
	
	/**
	 * Keeps the order of getPackageListForAll, and keeps a record only when getIsForContacts is
	 * true.
	 */
	public static ArrayList<ClassPackage> getPackageListForContacts() {
		ArrayList<ClassPackage> packages = getPackageListForAll();
		int size = packages.size();
		ArrayList<ClassPackage> packagesNew = new ArrayList<ClassPackage>();
		for (int i = 0; i < size; i++) {
			ClassPackage newPackage = packages.get(i);
			if (newPackage.getIsForContacts()) packagesNew.add(newPackage);
		}
		return packagesNew;
	}
	
	/**
	 * Returns a newly built list on every call, not a shared one.
	 */
	public static ArrayList<ClassPackage> getPackageListForAll() {
		return getPackageList();
	}
	
	/**
	 * Decides whether the package appears in the per-contact menus and in getItemAction lookups.
	 */
	private boolean isForContacts;
	private String name;
	/**
	 * View ids of the three contact-menu items, each NULL_VALUE when the package has no contact
	 * menu.
	 */
	private int viewContactsListSelect;
	private int viewContactsListApply;
	private int viewContactsListRemove;
	/**
	 * View id of the main-menu default item; every package in getPackageList has a real one.
	 */
	private int viewMainSetDefault;
	private int viewListStatusImage;
	/**
	 * Drawable id for the status image, NULL_VALUE for packages not flagged for contacts.
	 */
	private int drawablePlayImage;
	/**
	 * Derived in the constructor from the app name, which is not stored anywhere else.
	 */
	private String stringMainSetDefaultToast;
	private String stringSettingSummaryEnabled;
	private String stringSettingSummaryDisabled;
	private String stringSettingTitle;
	
	public boolean getIsForContacts() {
		return this.isForContacts;
	}
	
	/**
	 * Writes the same field as setForContacts.
	 */
	public void setIsForContacts(boolean bool) {
		isForContacts = bool;
	}
	
	public int getViewListStatusImage() {
		return this.viewListStatusImage;
	}
	
	public void setViewListStatusImage(int view) {
		this.viewListStatusImage = view;
	}
	
	/**
	 * appName is used only to build the toast and title strings. For example, "WhatsApp" gives
	 * "Vybration set as default for WhatsApp" and "WhatsApp Default Vybration". stringSettingTitle
	 * has no parameter of its own.
	 */
	public ClassPackage(boolean isForContacts, String name, String appName, int viewContactsListApply, int viewContactsListRemove, int viewContactsListSelect, int viewMainSetDefault, int viewListStatusImage, String stringSettingSummaryEnabled, String stringSettingSummaryDisabled, int drawablePlayImage) {
		this.isForContacts = isForContacts;
		this.name = name;
		this.viewContactsListApply = viewContactsListApply;
		this.viewContactsListRemove = viewContactsListRemove;
		this.viewContactsListSelect = viewContactsListSelect;
		this.viewMainSetDefault = viewMainSetDefault;
		this.viewListStatusImage = viewListStatusImage;
		this.stringMainSetDefaultToast = "Vybration set as default for " + appName;
		this.stringSettingSummaryEnabled = stringSettingSummaryEnabled;
		this.stringSettingSummaryDisabled = stringSettingSummaryDisabled;
		this.stringSettingTitle = appName + " Default Vybration";
		this.drawablePlayImage = drawablePlayImage;
	}

	public int getDrawablePlayImage() {
		return drawablePlayImage;
	}

	public void setDrawablePlayImage(int drawablePlayImage) {
		this.drawablePlayImage = drawablePlayImage;
	}

	public void setForContacts(boolean isForContacts) {
		this.isForContacts = isForContacts;
	}

	public String getStringMainSetDefaultToast() {
		return stringMainSetDefaultToast;
	}

	public void setStringMainSetDefaultToast(String stringMainSetDefaultToast) {
		this.stringMainSetDefaultToast = stringMainSetDefaultToast;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getViewContactsListApply() {
		return viewContactsListApply;
	}

	public void setViewContactsListApply(int viewContactsListApply) {
		this.viewContactsListApply = viewContactsListApply;
	}

	public int getViewContactsListRemove() {
		return viewContactsListRemove;
	}

	public void setViewContactsListRemove(int viewContactsListRemove) {
		this.viewContactsListRemove = viewContactsListRemove;
	}

	public int getViewContactsListSelect() {
		return viewContactsListSelect;
	}

	public void setViewContactsListSelect(int viewContactsListSelect) {
		this.viewContactsListSelect = viewContactsListSelect;
	}

	public int getViewMainSetDefault() {
		return viewMainSetDefault;
	}

	public void setViewMainSetDefault(int viewMainSetDefault) {
		this.viewMainSetDefault = viewMainSetDefault;
	}

	public String getStringSettingSummaryEnabled() {
		return stringSettingSummaryEnabled;
	}

	public void setStringSettingSummaryEnabled(String stringSettingSummaryEnabled) {
		this.stringSettingSummaryEnabled = stringSettingSummaryEnabled;
	}

	public String getStringSettingSummaryDisabled() {
		return stringSettingSummaryDisabled;
	}

	public void setStringSettingSummaryDisabled(String stringSettingSummaryDisabled) {
		this.stringSettingSummaryDisabled = stringSettingSummaryDisabled;
	}

	public String getStringSettingTitle() {
		return stringSettingTitle;
	}

	public void setStringSettingTitle(String stringSettingTitle) {
		this.stringSettingTitle = stringSettingTitle;
	}
	
}
