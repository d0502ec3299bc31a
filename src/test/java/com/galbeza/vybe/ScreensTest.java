/*
 * Robolectric tests that drive the app's screens: the contacts list and its search, applying,
 * removing and selecting patterns through the contacts action mode, the saved vybrations list, the
 * settings preferences and the intents they start, and the guide pager. Fake contacts come from
 * ContactsHost.serve and patterns are seeded through FileData; results are checked both in
 * FileData and in the status icons of the rows. setUp makes AsyncTask background work run inline,
 * but results still wait on the paused main looper, so steps that load or save call idle() before
 * asserting. Private fields and static flags of the screens are reached by reflection.
 */
package com.galbeza.vybe;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galbeza.vybe.classes.ClassContact;
import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.settings.FileData;
import com.galbeza.vybe.views.ViewContacts;
import com.galbeza.vybe.views.ViewGuide;
import com.galbeza.vybe.views.ViewMain;
import com.galbeza.vybe.views.ViewSettings;
import com.galbeza.vybe.views.ViewVybrations;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Pattern text saved for contacts and packages throughout; loads are compared to it verbatim.
     */
    private static final String PATTERN = "0,250,100,250,500,";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // background work of the AsyncTasks runs at once; their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs every task queued on the paused main looper, including AsyncTask results and posted
     * view updates.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a field declared on the owner's own class, or a static field when owner is a Class;
     * getDeclaredField does not search superclasses.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion failures, so the tests need no throws clauses.
            throw new AssertionError(e);
        }
    }

    /** The Contacts screen as a new process would open it: the contacts are loaded again. */
    static ActivityController<ViewContacts> contactsScreen() {
        // The flag is static and outlives any single activity, so it is set back to false to make
        // the next screen load its contacts again.
        try {
            Field loaded = ViewContacts.class.getDeclaredField("areContactsLoaded");
            loaded.setAccessible(true);
            loaded.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Returned unstarted so callers choose the lifecycle steps, either a full setup or pause,
        // stop and restart.
        return Robolectric.buildActivity(ViewContacts.class);
    }

    static ViewContacts openContacts() {
        // setup runs create, start and resume; idle then delivers the loading task's result to the
        // list.
        ViewContacts contacts = contactsScreen().setup().get();
        idle();
        return contacts;
    }

    /** Taps the first row, as the user starts a selection, and gives the action mode's menu. */
    static Menu startContactSelection(ViewContacts contacts) {
        tapRow(contacts, 0);
        // The private action mode opened by the first tap; its menu holds the apply, remove and
        // select items.
        return ScreensTest.<ActionMode>field(contacts, "actionMode").getMenu();
    }

    private static void tapRow(ViewContacts contacts, int position) {
        ListView list = contacts.listViewContacts;
        // getChildAt counts only visible rows, so the first visible position is subtracted to map
        // a list position to its row view; the row id is passed as the position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * Names in adapter order, which is the sorted and filtered order the user sees.
     */
    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ClassContact) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static boolean iconShown(ListView list, int row, int icon) {
        // Pending updates are applied first, then the list is measured and laid out at 480 by 800
        // so its rows exist as children to inspect.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(row).findViewById(icon).getVisibility() == View.VISIBLE;
    }

    /**
     * The apply actions store this main pattern for the selected contacts; the test below saves it
     * only after the screen is open.
     */
    private void saveMainPattern() {
        ClassVybration vybe = new ClassVybration(app);
        vybe.setVybrationFromString(PATTERN);
        vybe.setGraphSeriesFromGraphString("1.0,40.0;2.0,3.0;");
        FileData.saveMainVybrationAndGraph(vybe, app);
    }

    /**
     * An 8 by 8 PNG, enough for the loader to give the contact a non-null image.
     */
    private static byte[] photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void serveContacts() {
        // Name, number and photo triples in unsorted order; only the first contact has a photo,
        // and one name appears twice with two numbers.
        ContactsHost.serve("Bob", "5550101", photo(), "Ann", "5550100", null, "Éva", "5550103", null,
                "Ann", "5550102", null);
    }

    @Test
    public void contactsLoadSortedWithTheirStatusAndPhotos() {
        serveContacts();
        // Saved with a space in the number, yet row 3 (number 5550103) shows the SMS icon, so
        // matching ignores the spacing.
        FileData.saveContactVybrationSMS("555 0103", PATTERN, null, app);
        FileData.saveContactVybrationThirdParty(app, ClassPackage.PACKAGE_VIBER, "Bob", PATTERN, null);
        ViewContacts contacts = openContacts();
        ListView list = contacts.listViewContacts;

        // Sorted by name, with the accented name last and the duplicate name kept as two rows.
        assertEquals("[Ann, Ann, Bob, Éva]", names(list).toString());
        assertTrue(iconShown(list, 3, R.id.imageViewVibrationStatusSMS));
        assertFalse(iconShown(list, 3, R.id.imageViewVibrationStatusCall));
        assertTrue(iconShown(list, 2, R.id.imageViewVibrationStatusViberText));
        assertFalse(iconShown(list, 2, R.id.imageViewVibrationStatusWhatsappText));
        assertNotNull(((ClassContact) list.getAdapter().getItem(2)).getImage());
        assertNull(((ClassContact) list.getAdapter().getItem(0)).getImage());
        // Only three sections, since both rows starting with "A" share one and the accent is
        // stripped.
        assertArrayEquals(new String[] {"A", "B", "E"}, ((android.widget.SectionIndexer) list.getAdapter()).getSections());
    }

    @Test
    public void contactsLeftWhileLoadingLoadWhenTheScreenComesBack() {
        serveContacts();
        ArrayList<Runnable> held = new ArrayList<Runnable>();
        // Holds tasks instead of running them, so loading is still unfinished when the screen is
        // paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<ViewContacts> screen = contactsScreen().setup().pause().stop();
        screen.restart().resume();
        // The size is read on every pass, so tasks queued while the held ones run are run too.
        for (int i = 0; i < held.size(); i++) held.get(i).run();
        idle();
        assertEquals("[Ann, Ann, Bob, Éva]", names(screen.get().listViewContacts).toString());
    }

    @Test
    public void searchFiltersByNameOrNumber() {
        serveContacts();
        ViewContacts contacts = openContacts();
        MenuItem search = field(contacts, "menuItemSearch");
        // The search item is selected and then expanded, which makes the private search field
        // available.
        contacts.onOptionsItemSelected(search);
        search.expandActionView();
        EditText text = field(contacts, "editTextSearch");

        // Upper-case "BO" matches a lower-case name, so name matching ignores case.
        text.setText("BO");
        waitForFilter(contacts, 1);
        assertEquals("[Bob]", names(contacts.listViewContacts).toString());

        // A digit string matches part of a number, here only 5550102.
        text.setText("0102");
        waitForFilter(contacts, 1);
        assertEquals("5550102", ((ClassContact) contacts.listViewContacts.getAdapter().getItem(0)).getNumber());

        // With no match, the empty view is shown with its not-found text.
        text.setText("zz");
        waitForFilter(contacts, 0);
        assertEquals("No contacts found", contacts.emptyTextView.getText().toString());
        assertEquals(View.VISIBLE, contacts.emptyView.getVisibility());
    }

    /**
     * Filtering runs off the main thread, so this polls for up to 500 rounds of 10 ms, draining
     * the main looper each time, until the row count matches; on timeout it returns and the
     * caller's assertion fails.
     */
    private static void waitForFilter(ViewContacts contacts, int count) {
        for (int i = 0; i < 500 && contacts.listViewContacts.getAdapter().getCount() != count; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    @Test
    public void applyAndRemoveStoreThePatternForTheSelectedContacts() {
        serveContacts();
        ViewMain.base = null;
        ViewContacts contacts = openContacts();
        // the main pattern is made after the screen opened
        saveMainPattern();
        ListView list = contacts.listViewContacts;

        // Ann and Bob: call, SMS and the apps; Ann's second number gets the apps by her name
        Menu menu = startContactSelection(contacts);
        // Row 2 is added to the selection started on row 0, so the apply covers two contacts.
        tapRow(contacts, 2);
        menu.performIdentifierAction(R.id.contactMenuApplyContact, 0);
        idle();
        assertEquals("Vybration applied to 2 contacts", ShadowToast.getTextOfLatestToast());
        // Each row applies by its own number, while app patterns are stored by name; the other
        // number on the same name gets no call pattern.
        assertEquals(PATTERN, FileData.loadContactVybrationCall("5550100", app));
        assertEquals(PATTERN, FileData.loadContactVybrationSMS("5550101", app));
        assertEquals(PATTERN, FileData.loadContactVybrationThirdParty(app, ClassPackage.PACKAGE_WHATSAPP, "Ann"));
        assertEquals(PATTERN, FileData.loadContactVybrationThirdParty(app, ClassPackage.PACKAGE_VIBER, "Bob"));
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationCall("5550102", app));
        // Row 1 shows the app icons without having been selected because it shares its name with
        // row 0, whose app entries are keyed by that name; it shows no call icon because its
        // number was not selected.
        assertTrue(iconShown(list, 0, R.id.imageViewVibrationStatusCall));
        assertFalse(iconShown(list, 1, R.id.imageViewVibrationStatusCall));
        assertTrue(iconShown(list, 1, R.id.imageViewVibrationStatusWhatsappText));
        assertTrue(iconShown(list, 1, R.id.imageViewVibrationStatusViberText));

        // Éva: SMS, call and Viber, one at a time
        int[] items = {R.id.contactMenuApplyContactSMS, R.id.contactMenuApplyContactCall, R.id.contactMenuApplyContactViberText};
        for (int i = 0; i < items.length; i++) {
            // Row 3 is tapped again and the menu read afresh on each pass, so every item applies
            // to that one contact, as the count of 1 in each toast shows.
            tapRow(contacts, 3);
            ScreensTest.<ActionMode>field(contacts, "actionMode").getMenu().performIdentifierAction(items[i], 0);
            idle();
            assertEquals("Vybration applied to 1 contact", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(PATTERN, FileData.loadContactVybrationSMS("5550103", app));
        assertEquals(PATTERN, FileData.loadContactVybrationCall("5550103", app));
        assertEquals(PATTERN, FileData.loadContactVybrationThirdParty(app, ClassPackage.PACKAGE_VIBER, "Éva"));
        // Only the Viber item was applied, so this contact has no pattern under PACKAGE_WHATSAPP.
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationThirdParty(app, ClassPackage.PACKAGE_WHATSAPP, "Éva"));

        // Bob: remove everything
        tapRow(contacts, 2);
        // The remove-all item clears the SMS and app entries saved by the earlier apply.
        ScreensTest.<ActionMode>field(contacts, "actionMode").getMenu().performIdentifierAction(R.id.contactMenuRemoveContact, 0);
        idle();
        assertEquals("Vybration removed from 1 contact", ShadowToast.getTextOfLatestToast());
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationSMS("5550101", app));
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationThirdParty(app, ClassPackage.PACKAGE_VIBER, "Bob"));
        assertFalse(iconShown(list, 2, R.id.imageViewVibrationStatusCall));

        // Ann: remove the call pattern, then WhatsApp, which both her rows lose
        menu = startContactSelection(contacts);
        // Removing only the call pattern keeps the SMS pattern stored for the same number.
        menu.performIdentifierAction(R.id.contactMenuRemoveContactCall, 0);
        idle();
        assertEquals("Vybration removed from 1 contact", ShadowToast.getTextOfLatestToast());
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationCall("5550100", app));
        assertEquals(PATTERN, FileData.loadContactVybrationSMS("5550100", app));

        menu = startContactSelection(contacts);
        // Only row 0 is selected, yet row 1 loses its icon too, since the PACKAGE_WHATSAPP entry
        // was keyed by the shared name; its PACKAGE_VIBER icon stays.
        menu.performIdentifierAction(R.id.contactMenuRemoveContactWhatsappText, 0);
        idle();
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationThirdParty(app, ClassPackage.PACKAGE_WHATSAPP, "Ann"));
        assertFalse(iconShown(list, 1, R.id.imageViewVibrationStatusWhatsappText));
        assertTrue(iconShown(list, 1, R.id.imageViewVibrationStatusViberText));
    }

    /**
     * Counts the checked rows through the list's own checked state.
     */
    private static int checked(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getCount(); i++) if (list.isItemChecked(i)) count++;
        return count;
    }

    @Test
    public void selectAppliedAllAndInverseSelectWhatTheySay() {
        serveContacts();
        // Stored so far: a call pattern on row 2's number, an SMS pattern on row 3's, and an app
        // pattern under the name shared by rows 0 and 1.
        FileData.saveContactVybrationCall("5550101", PATTERN, null, app);
        FileData.saveContactVybrationSMS("5550103", PATTERN, null, app);
        FileData.saveContactVybrationThirdParty(app, ClassPackage.PACKAGE_WHATSAPP, "Ann", PATTERN, null);
        ViewContacts contacts = openContacts();
        ListView list = contacts.listViewContacts;
        Menu menu = startContactSelection(contacts);

        int[] items = {R.id.contactMenuSelectApplied, R.id.contactMenuSelectAppliedCall, R.id.contactMenuSelectAppliedSMS,
            R.id.contactMenuSelectAppliedWhatsappText, R.id.contactMenuSelectAll};
        // Each select item replaces the selection rather than adding to it: applied of any kind 4,
        // call 1, SMS 1, the name shared by two rows 2, all 4.
        int[] selected = {4, 1, 1, 2, 4};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(selected[i], checked(list));
        }
        menu.performIdentifierAction(R.id.contactMenuSelectAppliedCall, 0);
        // The call selection is row 2 alone, so inverting it checks the other three.
        menu.performIdentifierAction(R.id.contactMenuSelectInverse, 0);
        assertEquals(3, checked(list));
        assertFalse(list.isItemChecked(2));

        // No contact has a Viber pattern, so that selection checks nothing and the action mode
        // closes.
        menu.performIdentifierAction(R.id.contactMenuSelectAppliedViberText, 0);
        assertEquals(0, checked(list));
        assertNull(field(contacts, "actionMode"));
    }

    private ViewVybrations openVybrations(String... patterns) {
        for (String pattern : patterns) {
            ClassVybration vybe = new ClassVybration(app);
            vybe.setVybrationFromString(pattern);
            vybe.setGraphSeriesFromGraphString("1.0,40.0;");
            FileData.saveVybrationAndGraph(vybe, app);
            // Moves the clock on so each saved pattern gets its own time.
            SystemClock.sleep(1);
        }
        ViewVybrations vybrations = Robolectric.buildActivity(ViewVybrations.class).setup().get();
        idle();
        return vybrations;
    }

    static void tapGraph(int row) {
        // The first child of the row's vybration layout gets an ACTION_UP at (0, 0), which is what
        // starts or extends the selection here.
        View graph = ((LinearLayout) ViewVybrations.listViewVybrations.getChildAt(row).findViewById(R.id.layoutVybration)).getChildAt(0);
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void vybrationsListPlaysSelectsAndDeletes() {
        openVybrations("0,100,", "0,200,");
        ListView list = ViewVybrations.listViewVybrations;
        assertEquals(2, list.getAdapter().getCount());

        View play = list.getChildAt(1).findViewById(R.id.imageViewPlay);
        // The play button acts on a DOWN followed by an UP; row 1 holds the second saved pattern,
        // "0,200,".
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        android.os.Vibrator vibrator = app.getSystemService(android.os.Vibrator.class);
        assertArrayEquals(new long[] {0, 200}, shadowOf(vibrator).getPattern());
        // A repeat index of -1 means the pattern plays once.
        assertEquals(-1, shadowOf(vibrator).getRepeat());

        tapGraph(0);
        Menu menu = ViewVybrations.actionMode.getMenu();
        // Loading is enabled with one row checked and disabled once two are checked.
        assertTrue(menu.findItem(R.id.vybrationMenuLoadVybration).isEnabled());
        menu.performIdentifierAction(R.id.vybrationMenuSelectAll, 0);
        assertEquals(2, ViewVybrations.checkedCount);
        assertFalse(menu.findItem(R.id.vybrationMenuLoadVybration).isEnabled());
        // Inverting a full selection leaves nothing checked, which closes the action mode.
        menu.performIdentifierAction(R.id.vybrationMenuSelectInverse, 0);
        assertNull(ViewVybrations.actionMode);

        tapGraph(0);
        menu = ViewVybrations.actionMode.getMenu();
        // From row 0 alone, inverting checks only row 1.
        menu.performIdentifierAction(R.id.vybrationMenuSelectInverse, 0);
        assertTrue(list.isItemChecked(1));
        assertFalse(list.isItemChecked(0));
        menu.performIdentifierAction(R.id.vybrationMenuSelectAll, 0);
        menu.performIdentifierAction(R.id.vybrationMenuDeleteVybration, 0);
        // the list's rows change only when the result reaches the main thread
        assertEquals(2, list.getAdapter().getCount());
        idle();
        assertEquals("2 Vybrations deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, FileData.loadAllVybrationsAndGraphs(app).size());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No vybrations saved", ViewVybrations.emptyTextView.getText().toString());
    }

    private static Preference clickPreference(ViewSettings settings, String title) {
        // Finds the preference by its displayed title, skipping category headers, and clicks its
        // list row with a null view; it fails when no preference has that title.
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            if (!(preference instanceof PreferenceCategory) && title.equals(String.valueOf(preference.getTitle()))) {
                list.performItemClick(null, i, i);
                return preference;
            }
        }
        throw new AssertionError("no preference " + title);
    }

    private static ViewSettings openSettings() {
        ViewSettings settings = Robolectric.buildActivity(ViewSettings.class).setup().get();
        idle();
        return settings;
    }

    @Test
    public void settingsRingerModesSaveOnlyOnSave() {
        ViewSettings settings = openSettings();
        // The click opens a multi-choice dialog; the summary still shows the stored defaults.
        Preference ringer = clickPreference(settings, "Ringer modes");
        idle();
        assertEquals("Vybe is enabled in Normal, Vibrate modes", ringer.getSummary().toString());

        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 (silent) is turned on and item 0 (normal) off, but nothing is stored until the
        // positive button is pressed.
        shadowOf(dialog).clickOnItem(2);
        shadowOf(dialog).clickOnItem(0);
        assertTrue(FileData.loadRingerModeSettingForNormal(app));
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // After saving, normal is off and silent is on, and the summary follows.
        assertFalse(FileData.loadRingerModeSettingForNormal(app));
        assertTrue(FileData.loadRingerModeSettingForSilent(app));
        assertEquals("Vybe is enabled in Vibrate, Silent modes", ringer.getSummary().toString());
    }

    @Test
    public void settingsCheckboxesStoreTheirValueAndSummary() {
        ViewSettings settings = openSettings();

        // This checkbox starts checked, so one click stores false; the screen-on checkbox below
        // starts unchecked and stores true.
        assertFalse(((CheckBoxPreference) clickPreference(settings, "Disable Vybe during phone calls")).isChecked());
        assertFalse(FileData.loadDisableOnPhoneCallSetting(app));
        clickPreference(settings, "Disable Vybe when screen is on");
        assertTrue(FileData.loadDisableOnScreenOnSetting(app));

        // Each default-vybration click turns its setting on and swaps in the enabled summary; the
        // loop does this for all six packages.
        Preference call = clickPreference(settings, "Phone Call Default Vybration");
        assertTrue(FileData.loadSettingDefaultVybrationCall(app));
        assertEquals(ViewSettings.DEFAULT_SUMMARY_ENABLED, call.getSummary());
        clickPreference(settings, "SMS Default Vybration");
        assertTrue(FileData.loadSettingDefaultVybrationSMS(app));
        for (ClassPackage newPackage : ClassPackage.getPackageListForAll()) {
            Preference preference = clickPreference(settings, newPackage.getStringSettingTitle());
            assertTrue(FileData.loadSettingDefaultVybrationThirdParty(app, newPackage.getName()));
            assertEquals(newPackage.getStringSettingSummaryEnabled(), preference.getSummary());
        }
        // A second click turns the call default off again and restores the disabled summary.
        clickPreference(settings, "Phone Call Default Vybration");
        assertFalse(FileData.loadSettingDefaultVybrationCall(app));
        assertEquals(ViewSettings.DEFAULT_SUMMARY_DISABLED, call.getSummary());
    }

    private static Intent next(ViewSettings settings) {
        // Takes the next started intent from the shadow's queue, so the checks below must follow
        // the click order.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Unwraps the intent a chooser carries in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void settingsShortcutsStartTheirIntents() {
        ViewSettings settings = openSettings();

        clickPreference(settings, "Phone Call Vibration");
        assertEquals(Settings.ACTION_SOUND_SETTINGS, next(settings).getAction());
        clickPreference(settings, "Default SMS App Vibration");
        assertEquals("com.android.mms", next(settings).getPackage());
        clickPreference(settings, "Notification access");
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next(settings).getAction());
        clickPreference(settings, "Support");
        assertArrayEquals(new String[] {"support@example.com"}, chosen(next(settings)).getStringArrayExtra(Intent.EXTRA_EMAIL));
        clickPreference(settings, "Share");
        assertTrue(chosen(next(settings)).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.galbeza.vybe"));
        clickPreference(settings, "Guide");
        assertEquals(ViewGuide.class.getName(), next(settings).getComponent().getClassName());
        clickPreference(settings, "Vybe 2.4");
        assertEquals("https://play.google.com/store/apps/details?id=com.galbeza.vybe", next(settings).getDataString());
        clickPreference(settings, "Example Software House");
        assertTrue(next(settings).getDataString().contains("developer?id="));
        clickPreference(settings, "Vybe Pro");
        assertEquals(ViewSettings.PREMIUM_INTENT, next(settings).getDataString());

        clickPreference(settings, "FAQ");
        // These two preferences open dialogs instead of starting intents, and their messages equal
        // ViewSettings' own text getters.
        assertEquals(ViewSettings.getFAQString(), ViewMainTest.message(ShadowAlertDialog.getLatestAlertDialog()));
        clickPreference(settings, "Changelog");
        assertEquals(ViewSettings.getChangelogString(), ViewMainTest.message(ShadowAlertDialog.getLatestAlertDialog()));

        // without an SMS app to open, a dialog says what to do
        shadowOf(app).checkActivities(true);
        clickPreference(settings, "Default SMS App Vibration");
        assertTrue(ViewMainTest.message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Please disable SMS"));
    }

    /** Titles of the Settings screen opened from the main screen's menu. */
    private static ArrayList<String> settingsTitlesFromMain() {
        // Opens Settings the way the main screen's menu does: the started intent is taken from
        // main and Settings is built from it.
        ViewMain main = Robolectric.buildActivity(ViewMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mainMenuSettings);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Intents the main screen started before Settings are skipped until the Settings intent is
        // reached.
        while (!ViewSettings.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity(); // the guide of the first run
        }
        ViewSettings settings = Robolectric.buildActivity(ViewSettings.class, next).setup().get();
        idle();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        ArrayList<String> titles = new ArrayList<String>();
        // Titles of every row, category headers included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    @Test
    public void theProEntryShowsOnlyWithoutTheProApp() {
        ArrayList<String> titles = settingsTitlesFromMain();
        assertTrue(titles.contains("Ringer modes"));
        assertTrue(titles.contains("Vybe Pro"));

        PackageInfo pro = new PackageInfo();
        // The package name comes from the id query parameter of PREMIUM_INTENT; once it is
        // installed the Pro entry drops out while the other entries stay.
        pro.packageName = Uri.parse(ViewSettings.PREMIUM_INTENT).getQueryParameter("id");
        shadowOf(app.getPackageManager()).installPackage(pro);
        titles = settingsTitlesFromMain();
        assertTrue(titles.contains("Ringer modes"));
        assertFalse(titles.contains("Vybe Pro"));
    }

    /**
     * Depth-first search for a Button whose text equals the given text exactly; gives null when
     * none is found.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), text);
                if (button != null) return button;
            }
        }
        return null;
    }

    @Test
    public void theGuideShowsSevenPagesAndClosesOnTheLast() {
        ViewGuide guide = Robolectric.buildActivity(ViewGuide.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        // Seven pages; each one's first child image must come from the matching guide drawable.
        assertEquals(7, pager.getAdapter().getCount());

        int[] images = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4,
            R.drawable.guide_5, R.drawable.guide_6, R.drawable.guide_7};
        for (int i = 0; i < images.length; i++) {
            pager.setCurrentItem(i, false);
            idle();
            // The adapter's private list of page views, indexed like the pages.
            ViewGroup page = ScreensTest.<ArrayList<ViewGroup>>field(pager.getAdapter(), "views").get(i);
            assertEquals(images[i], shadowOf(((ImageView) page.getChildAt(0)).getDrawable()).getCreatedFromResId());
            // Only the last page, index 6, has a Close button.
            assertEquals(i == 6, findButton(page, "Close") != null);
        }

        // Searching from the pager finds the last page's Close button, and clicking it finishes
        // the guide.
        findButton(pager, "Close").performClick();
        assertTrue(guide.isFinishing());
    }
}
