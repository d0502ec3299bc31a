/*
 * Robolectric tests that fix the rules of the app's non-screen code. They cover how FileData keys,
 * matches and removes stored patterns, how ClassVybration parses, sorts and serializes pattern and
 * graph text, and how the player picks its vibration by device model. They also cover when
 * ManagerDisabler says to stay quiet, how ClassPackage maps menu ids, how AdapterContacts builds
 * index sections, and how settings text and the system vibrate value are written. Most tests write
 * state through the app's own static calls and read it back the same way, so the assertions
 * describe stored formats and lookups rather than internals.
 */
package com.galbeza.vybe;

import android.app.Activity;
import android.app.Application;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galbeza.vybe.adapters.AdapterContacts;
import com.galbeza.vybe.classes.ClassContact;
import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.settings.DeviceSettings;
import com.galbeza.vybe.settings.FileData;
import com.galbeza.vybe.views.ViewMain;
import com.galbeza.vybe.views.ViewSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The simulated application, passed as the Context to every FileData, ManagerDisabler and
     * DeviceSettings call below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileDataMatchesNumbersWrittenAnotherWayAndKeepsCallsSMSAndAppsApart() {
        // The three saves land under different keys: the call entry under the number exactly as
        // typed, the SMS entry under a prefix plus the number, and the app entry under the package
        // constant followed by the contact name.
        FileData.saveContactVybrationCall("+1 555 555 0100", "0,10,", null, app);
        FileData.saveContactVybrationSMS("5555550100", "0,20,", null, app);
        FileData.saveContactVybrationThirdParty(app, ClassPackage.PACKAGE_WHATSAPP, "Ann", "0,30,", "1.0,40.0;");

        // Preferences file named after the package with mode 0; checking the raw keys pins down
        // the three key forms described above.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getAll().keySet().containsAll(
                Arrays.asList("+1 555 555 0100", "SMS_CONTACT_NUMBER5555550100", "com.whatsappAnn")));
        // A number written with dashes and no country prefix finds the entry saved with spaces and
        // a leading +1, so lookup does not depend on how the number is written.
        assertEquals("0,10,", FileData.loadContactVybrationCall("555-555-0100", app));
        assertEquals("0,20,", FileData.loadContactVybrationSMS("+15555550100", app));
        // A number that differs only in its last digits gets NOT_SET, not a nearby entry.
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationCall("5555550199", app));
        assertEquals("0,30,", FileData.loadContactVybrationThirdParty(app, ClassPackage.PACKAGE_WHATSAPP, "Ann"));
        // The same contact name under another package is not found, because app entries are keyed
        // per package.
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationThirdParty(app, ClassPackage.PACKAGE_VIBER, "Ann"));

        // an app contact named by its number is no call contact
        FileData.saveContactVybrationThirdParty(app, ClassPackage.PACKAGE_VIBER, "5555550177", "0,50,", null);
        // The app entry's key has a package prefix, so neither the call lookup nor the call
        // removal below reaches it.
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationCall("5555550177", app));
        FileData.removeContactVybrationCall("5555550177", app);
        assertEquals("0,50,", FileData.loadContactVybrationThirdParty(app, ClassPackage.PACKAGE_VIBER, "5555550177"));

        // The package default is listed among that package's keys under
        // DEFAULT_VYBRATION_THIRD_PARTY beside contact names, so code walking these keys has to
        // allow for it.
        FileData.saveDefaultVybrationThirdParty(app, ClassPackage.PACKAGE_WHATSAPP, "0,40,");
        ArrayList<String> keys = FileData.loadAllVybrationKeysThirdParty(app, ClassPackage.PACKAGE_WHATSAPP);
        assertTrue(keys.containsAll(Arrays.asList("Ann", FileData.DEFAULT_VYBRATION_THIRD_PARTY)));

        // Call and SMS entries for one number are removed separately; removing the call leaves the
        // SMS pattern, and the SMS removal also accepts the number with spaces.
        FileData.removeContactVybrationCall("5555550100", app);
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationCall("5555550100", app));
        assertEquals("0,20,", FileData.loadContactVybrationSMS("5555550100", app));
        FileData.removeContactVybrationSMS("555 555 0100", app);
        assertEquals(FileData.NOT_SET, FileData.loadContactVybrationSMS("5555550100", app));
    }

    /**
     * Builds a ClassVybration from the two text forms FileData stores: the comma-ended pattern and
     * the semicolon-ended graph series.
     */
    private ClassVybration vybration(String pattern, String graph) {
        ClassVybration vybe = new ClassVybration(app);
        vybe.setVybrationFromString(pattern);
        vybe.setGraphSeriesFromGraphString(graph);
        return vybe;
    }

    @Test
    public void fileDataKeepsOneMainVybrationAndListsSavedOnesOldestFirst() {
        // The main vybration is a single slot: saving replaces it, and saving null clears it so
        // loading gives null.
        FileData.saveMainVybrationAndGraph(vybration("0,10,", "1.0,40.0;"), app);
        assertEquals("1.0,40.0;", FileData.loadMainVybrationAndGraph(app).getGraphSeriesString());
        FileData.saveMainVybrationAndGraph(null, app);
        assertNull(FileData.loadMainVybrationAndGraph(app));

        FileData.saveVybrationAndGraph(vybration("0,1,", "1.0,40.0;"), app);
        // Moves the clock on so the two saves get distinct times and the order of the loaded list
        // is fixed.
        SystemClock.sleep(5);
        FileData.saveVybrationAndGraph(vybration("0,2,", "2.0,40.0;"), app);
        ArrayList<ClassVybration> saved = FileData.loadAllVybrationsAndGraphs(app);
        assertEquals("0,1,", saved.get(0).toString());
        assertEquals("2.0,40.0;", saved.get(1).getGraphSeriesString());

        // Removal goes by the id that loading assigned; afterwards only the second pattern is
        // left.
        FileData.removeVybrationAndGraph(saved.get(0).getId(), app);
        saved = FileData.loadAllVybrationsAndGraphs(app);
        assertEquals(1, saved.size());
        assertEquals("0,2,", saved.get(0).toString());
    }

    @Test
    public void classVybrationPatternAndGraphTextRoundTrip() throws Exception {
        ClassVybration vybe = new ClassVybration(app);
        // A new vybration prints as the empty string and has no graph text at all.
        assertEquals("", vybe.toString());
        assertNull(vybe.getGraphSeriesString());

        // The boolean picks the closing value appended to the durations: [100, 200] with true
        // gives "100,200,500," and with false gives "100,200,0,".
        vybe.setVybrationFromArrayList(new ArrayList<Long>(Arrays.asList(100L, 200L)), true);
        assertEquals("100,200,500,", vybe.toString());
        vybe.setVybrationFromArrayList(new ArrayList<Long>(Arrays.asList(100L, 200L)), false);
        assertEquals("100,200,0,", vybe.toString());

        // A value that is not a number is read as 0, so "0,abc,30," becomes "0,0,30," and the sum
        // is 0 + 0 + 30 = 30.
        vybe.setVybrationFromString("0,abc,30,");
        assertEquals("0,0,30,", vybe.toString());
        assertEquals(30, vybe.getSum());

        // sorted by time; a malformed point is kept as (0, 0)
        vybe.setGraphSeriesFromGraphString("2.0,3.0;1.0,40.0;bad;");
        // The malformed point becomes (0.0, 0.0), which sorts ahead of 1.0 and 2.0.
        assertEquals("0.0,0.0;1.0,40.0;2.0,3.0;", vybe.getGraphSeriesString());

        // Java serialization round trip; the copy keeps both the pattern and the sorted graph.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(vybe);
        ClassVybration copy = (ClassVybration) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("0,0,30,", copy.toString());
        assertEquals("0.0,0.0;1.0,40.0;2.0,3.0;", copy.getGraphSeriesString());
        vybe.reset();
        assertNull(vybe.getGraphSeriesString());
    }

    @Test
    public void thePlayerVybratesLongExceptOnTheModelsThatNeedShortSteps() {
        ClassVybration player = new ClassVybration(app);
        // The player is created again after each model change below, and the test then reads the
        // pattern the shadow vibrator last received.
        player.createPlayer();
        player.play(false);
        assertArrayEquals(new long[] {0, 20000}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());

        // With this model the player uses short 250 ms steps instead of one 20000 ms vibration.
        ShadowBuild.setModel("GT-S5830i");
        player.createPlayer();
        player.play(false);
        assertArrayEquals(new long[] {0, 250}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void managerDisablerBranches() {
        // With stored defaults only silent mode disables Vybe.
        assertFalse(ManagerDisabler.shouldDisableOnCurrentRingerMode(app, AudioManager.RINGER_MODE_NORMAL));
        assertFalse(ManagerDisabler.shouldDisableOnCurrentRingerMode(app, AudioManager.RINGER_MODE_VIBRATE));
        assertTrue(ManagerDisabler.shouldDisableOnCurrentRingerMode(app, AudioManager.RINGER_MODE_SILENT));
        // Arguments are normal, vibrate and silent; enabling only silent flips every answer above,
        // while an unknown mode value such as 99 still never disables.
        FileData.saveRingerModeSetting(app, false, false, true);
        assertTrue(ManagerDisabler.shouldDisableOnCurrentRingerMode(app, AudioManager.RINGER_MODE_NORMAL));
        assertTrue(ManagerDisabler.shouldDisableOnCurrentRingerMode(app, AudioManager.RINGER_MODE_VIBRATE));
        assertFalse(ManagerDisabler.shouldDisableOnCurrentRingerMode(app, AudioManager.RINGER_MODE_SILENT));
        assertFalse(ManagerDisabler.shouldDisableOnCurrentRingerMode(app, 99));

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // No call state passed and an idle telephony service: not disabled.
        assertFalse(ManagerDisabler.shouldDisableDueToPhoneCall(app, null));
        // While the service reports ringing, the state passed in decides: OFFHOOK disables and
        // IDLE does not.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(ManagerDisabler.shouldDisableDueToPhoneCall(app, TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertFalse(ManagerDisabler.shouldDisableDueToPhoneCall(app, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // With no state passed, the service's own state decides; OFFHOOK disables until the
        // setting is saved as false.
        assertTrue(ManagerDisabler.shouldDisableDueToPhoneCall(app, null));
        FileData.saveDisableOnPhoneCallSetting(app, false);
        assertFalse(ManagerDisabler.shouldDisableDueToPhoneCall(app, null));

        // The screen-on rule needs both the saved setting and an interactive screen; either one
        // alone does not disable.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        assertFalse(ManagerDisabler.shouldDisableOnScreenOn(app));
        FileData.saveDisableOnScreenOnSetting(app, true);
        assertTrue(ManagerDisabler.shouldDisableOnScreenOn(app));
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        assertFalse(ManagerDisabler.shouldDisableOnScreenOn(app));
    }

    @Test
    public void classPackageItemLookups() {
        // Menu ids map to apply, select and remove actions; an id with no action or no package
        // gives the empty string.
        assertEquals(ClassPackage.ACTION_APPLY, ClassPackage.getItemAction(R.id.contactMenuApplyContactWhatsappText));
        assertEquals(ClassPackage.ACTION_SELECT, ClassPackage.getItemAction(R.id.contactMenuSelectAppliedViberText));
        assertEquals(ClassPackage.ACTION_REMOVE, ClassPackage.getItemAction(R.id.contactMenuRemoveContactViberText));
        assertEquals("", ClassPackage.getItemAction(R.id.mainMenuDefaultSkypeText));
        assertEquals(ClassPackage.PACKAGE_VIBER, ClassPackage.getPackageNameFromItem(R.id.contactMenuRemoveContactViberText));
        assertEquals("", ClassPackage.getPackageNameFromItem(R.id.contactMenuApplyContact));
        assertEquals(Arrays.asList(ClassPackage.PACKAGE_WHATSAPP, ClassPackage.PACKAGE_VIBER), ClassPackage.getPackageNameListForContacts());
        // Two packages take contact patterns, while all six packages take a default pattern; index
        // 3 fixes the list's order.
        assertEquals(6, ClassPackage.getPackageNameListForAll().size());
        assertEquals("Vybration set as default for Gmail", ClassPackage.getPackageListForAll().get(3).getStringMainSetDefaultToast());
    }

    @Test
    public void contactSectionsGoByFirstLetterWithoutAccents() {
        ArrayList<ClassContact> contacts = new ArrayList<ClassContact>();
        // Unsorted on purpose: the adapter keeps the given order and builds one section per new
        // first character.
        for (String name : new String[] {"9 Lives", "Ann", "Anna", "Bob", "Éva", "#tag"}) {
            ClassContact contact = new ClassContact();
            contact.setName(name);
            contacts.add(contact);
        }
        AdapterContacts adapter = new AdapterContacts(Robolectric.buildActivity(Activity.class).get(), contacts);

        // "9" keeps its digit, the accented "É" maps to "E", and "#" goes to the "~" section.
        assertArrayEquals(new Object[] {"9", "A", "B", "E", "~"}, adapter.getSections());
        // Sections map to the first row of each: section 1 ("A") starts at row 1, section 3 ("E")
        // at row 4, section 4 ("~") at row 5, and an out-of-range section falls back to row 0.
        assertEquals(1, adapter.getPositionForSection(1));
        assertEquals(4, adapter.getPositionForSection(3));
        assertEquals(5, adapter.getPositionForSection(4));
        assertEquals(0, adapter.getPositionForSection(9));
        // Row 3 ("Bob") belongs to section 2, "B".
        assertEquals(2, adapter.getSectionForPosition(3));
        assertEquals("Eva", AdapterContacts.removeAccents("Éva"));
    }

    @Test
    public void ringerModeSummaryText() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The summary joins the enabled modes in normal, vibrate, silent order, uses "mode" for
        // one and "modes" for more, and gives the disabled text when none is on.
        assertEquals("Vybe is enabled in Normal, Vibrate modes", ViewSettings.getRingerModeSummary(activity));
        FileData.saveRingerModeSetting(app, false, true, false);
        assertEquals("Vybe is enabled in Vibrate mode", ViewSettings.getRingerModeSummary(activity));
        FileData.saveRingerModeSetting(app, true, false, true);
        assertEquals("Vybe is enabled in Normal, Silent modes", ViewSettings.getRingerModeSummary(activity));
        FileData.saveRingerModeSetting(app, false, false, false);
        assertEquals(ViewSettings.RINGER_MODES_SUMMARY_DISABLED, ViewSettings.getRingerModeSummary(activity));
    }

    @Test
    public void deviceSettingsWriteVibrateWhenRinging() throws Exception {
        // the host keeps no AudioManager vibrate setting, so the device setting is what shows
        ViewMain.base = Robolectric.buildActivity(ViewMain.class).setup().get();

        // The device setting is written to Settings.System under VIBRATION_SETTING, as ON then
        // OFF.
        DeviceSettings.setVibrateWhenRingingSettingOn(app);
        assertEquals(AudioManager.VIBRATE_SETTING_ON, Settings.System.getInt(app.getContentResolver(), DeviceSettings.VIBRATION_SETTING));
        DeviceSettings.setVibrateWhenRingingSettingOff(app);
        assertEquals(AudioManager.VIBRATE_SETTING_OFF, Settings.System.getInt(app.getContentResolver(), DeviceSettings.VIBRATION_SETTING));
    }
}
