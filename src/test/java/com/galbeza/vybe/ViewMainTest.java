/*
 * Robolectric tests for the main screen: a pattern is recorded by pressing and releasing the pad
 * while idle() advances the paused main looper's clock, then checked through the Vibrator shadow,
 * FileData storage, toasts, dialogs and the activities each menu item starts. record() builds on
 * start(), so most tests begin from the same stored pattern. Storage written by one start() is
 * read by the next start() in the same test, which is how relaunches and first-run flags are
 * checked.
 */
package com.galbeza.vybe;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.settings.FileData;
import com.galbeza.vybe.views.ViewContacts;
import com.galbeza.vybe.views.ViewGuide;
import com.galbeza.vybe.views.ViewMain;
import com.galbeza.vybe.views.ViewSettings;
import com.galbeza.vybe.views.ViewVybrations;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewMainTest {

    /**
     * The first four values match the durations record() drives: 300 ms before the first press,
     * 200 held, 100 released, 400 held; every value ends with a comma.
     */
    private static final String PATTERN = "300,200,100,400,500,";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Background work of any AsyncTask runs at once on the test thread, so it is done before
        // the next line; results posted to the main looper still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ViewMain start() {
        ViewMain activity = Robolectric.buildActivity(ViewMain.class).setup().get();
        // setup() runs create, start and resume; idling zero milliseconds then runs whatever those
        // steps posted to the main looper, such as the launch dialogs the tests count.
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        // Moves the paused looper's clock forward by millis and runs every task that falls due, so
        // all recording timings come from this clock, not from wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time both come from the looper's clock; the position is 0,0 with no
        // meta state, which is enough for the pad to see a press or release.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    private static ShadowVibrator vibrator() {
        // The Vibrator is one system service of the application, so each call in a test reads the
        // same shadow and sees earlier vibrations.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class));
    }

    /**
     * Takes Object because getShownDialogs() gives plain Dialog entries; the cast lets the
     * AlertDialog shadow read the message.
     */
    static String message(Object dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** Record, wait 300 ms, hold 200, rest 100, hold 400, Stop. */
    private ViewMain record() {
        ViewMain activity = start();
        View pad = activity.findViewById(R.id.buttonPad);
        activity.findViewById(R.id.buttonRecord).performClick();
        idle(300);
        touch(pad, MotionEvent.ACTION_DOWN);
        // The pad vibrates while held and stops on release, as the two checks around the first
        // hold show.
        assertTrue(vibrator().isVibrating());
        idle(200);
        touch(pad, MotionEvent.ACTION_UP);
        assertFalse(vibrator().isVibrating());
        idle(100);
        touch(pad, MotionEvent.ACTION_DOWN);
        idle(400);
        touch(pad, MotionEvent.ACTION_UP);
        // Stop follows the last release with no idle in between.
        activity.findViewById(R.id.buttonStop).performClick();
        return activity;
    }

    @Test
    public void holdingThePadRecordsThePatternAndGraphAsTheMainVybration() {
        ViewMain activity = record();

        assertEquals(PATTERN, activity.vybeRecorder.toString());
        String graph = activity.vybeRecorder.getGraphSeriesString();
        // sampled every 10 ms: 60 of them while held, the first before the first press
        assertTrue(graph.startsWith("1.0,3.0;"));
        // Splitting with limit -1 keeps the empty piece after the final marker, so length minus
        // one counts the markers: "a,40.0;b,40.0;" gives three pieces, two markers. Sixty is 20
        // samples in the 200 ms hold plus 40 in the 400 ms hold.
        assertEquals(60, graph.split(",40.0;", -1).length - 1);
        assertTrue(graph.endsWith(",40.0;"));

        // a relaunch finds it again
        ClassVybration saved = FileData.loadMainVybrationAndGraph(app);
        assertEquals(PATTERN, saved.toString());
        assertEquals(graph, saved.getGraphSeriesString());
        // The new activity reads the pattern back from storage written by the first one.
        assertEquals(PATTERN, start().vybeRecorder.toString());
    }

    @Test
    public void recordingStopsItselfAtTheMaximumTime() {
        ViewMain activity = start();
        activity.findViewById(R.id.buttonRecord).performClick();
        touch(activity.findViewById(R.id.buttonPad), MotionEvent.ACTION_DOWN);
        // Ten seconds is well past the 8000 ms limit, so the recorder must stop by itself while
        // the pad is still down.
        idle(10000);

        // held from the start until the tick that reaches 8000 ms
        String[] pattern = activity.vybeRecorder.toString().split(",");
        assertEquals(3, pattern.length);
        // The held span lands within one 10 ms tick of 8000, and 800 graph points match 8000 ms at
        // one point per 10 ms.
        assertTrue(Long.parseLong(pattern[1]) >= 8000 && Long.parseLong(pattern[1]) < 8010);
        assertEquals(800, activity.vybeRecorder.getGraphSeries().getItemCount());
        assertFalse(vibrator().isVibrating());
        assertTrue(activity.findViewById(R.id.buttonRecord).isEnabled());
    }

    @Test
    public void playVybratesThePatternOnceAndStopStopsIt() {
        ViewMain activity = record();
        activity.findViewById(R.id.buttonPlay).performClick();

        assertArrayEquals(new long[] {300, 200, 100, 400, 500}, vibrator().getPattern());
        // A repeat index of -1 makes Android play the pattern once instead of looping.
        assertEquals(-1, vibrator().getRepeat());
        assertTrue(vibrator().isVibrating());

        activity.findViewById(R.id.buttonStop).performClick();
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void saveAddsThePatternToTheSavedListAndTheVybrationsScreen() {
        ViewMain activity = record();
        activity.findViewById(R.id.buttonSave).performClick();

        assertEquals("Vybration saved", ShadowToast.getTextOfLatestToast());
        ArrayList<ClassVybration> saved = FileData.loadAllVybrationsAndGraphs(app);
        assertEquals(1, saved.size());
        assertEquals(PATTERN, saved.get(0).toString());
        assertEquals(activity.vybeRecorder.getGraphSeriesString(), saved.get(0).getGraphSeriesString());

        shadowOf(activity).clickMenuItem(R.id.mainMenuVybrations);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewVybrations.class.getName(), next.getComponent().getClassName());
        // Building the list screen with the very intent the menu started, then idling, lets it
        // load the saved entries before its adapter is counted.
        Robolectric.buildActivity(ViewVybrations.class, next).setup();
        idle(0);
        assertEquals(1, ViewVybrations.listViewVybrations.getAdapter().getCount());
    }

    @Test
    public void eachDefaultItemStoresThePatternWhereTheReceiversReadIt() {
        ViewMain activity = record();

        shadowOf(activity).clickMenuItem(R.id.mainMenuDefaultCall);
        assertEquals(PATTERN, FileData.loadDefaultVybrationCall(app));
        assertEquals("Vybration set as default for phone calls", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.mainMenuDefaultSMS);
        assertEquals(PATTERN, FileData.loadDefaultVybrationSMS(app));
        assertEquals("Vybration set as default for SMS notifications", ShadowToast.getTextOfLatestToast());

        // Every package from getPackageListForAll has its own menu item, its own storage entry
        // under its name and its own toast, so each is checked in turn.
        for (ClassPackage newPackage : ClassPackage.getPackageListForAll()) {
            shadowOf(activity).clickMenuItem(newPackage.getViewMainSetDefault());
            assertEquals(PATTERN, FileData.loadDefaultVybrationThirdParty(app, newPackage.getName()));
            assertEquals(newPackage.getStringMainSetDefaultToast(), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theDefaultItemsWaitUntilARecordingStops() {
        ViewMain activity = start();
        activity.findViewById(R.id.buttonRecord).performClick();
        idle(100);
        touch(activity.findViewById(R.id.buttonPad), MotionEvent.ACTION_DOWN);
        idle(100);

        // the window opens the item as a tap in the overflow menu does
        assertFalse(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.mainMenuDefault, 0));
        assertEquals(FileData.NOT_SET, FileData.loadDefaultVybrationCall(app));

        activity.findViewById(R.id.buttonStop).performClick();
        idle(0);
        // After Stop and an idle the same item opens, and its Call item stores the pattern just
        // recorded.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.mainMenuDefault, 0));
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.mainMenuDefaultCall, 0);
        assertEquals(activity.vybeRecorder.toString(), FileData.loadDefaultVybrationCall(app));
    }

    @Test
    public void resetLeavesNoMainPatternAndContactsCannotApply() {
        ViewMain activity = record();
        activity.findViewById(R.id.buttonReset).performClick();

        // Reset clears both the in-memory recorder and the stored main pattern, and disables Play
        // and Save.
        assertNull(activity.vybeRecorder);
        assertNull(FileData.loadMainVybrationAndGraph(app));
        assertFalse(activity.findViewById(R.id.buttonPlay).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonSave).isEnabled());

        ContactsHost.serve("Ann", "5550100", null);
        ViewContacts contacts = ScreensTest.openContacts();
        // With one contact served and no main pattern, the apply item of the contact selection
        // menu stays disabled.
        assertFalse(ScreensTest.startContactSelection(contacts).findItem(R.id.contactMenuApplyContactMenu).isEnabled());
    }

    @Test
    public void theMenuOpensEachScreenAndTheFAQ() {
        ViewMain activity = start();
        // The first run starts the guide, so that intent is taken off the queue before each menu
        // item's intent is checked.
        shadowOf(activity).getNextStartedActivity(); // the guide of the first run

        int[] items = {R.id.mainMenuContacts, R.id.mainMenuVybrations, R.id.mainMenuSettings};
        Class<?>[] screens = {ViewContacts.class, ViewVybrations.class, ViewSettings.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(activity).clickMenuItem(R.id.mainMenuFAQ);
        // FAQ starts no activity; it shows an alert whose message is the FAQ text.
        assertEquals(ViewSettings.getFAQString(), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aFreshInstallShowsTheGuideAndTheNotificationAccessPrompt() {
        ViewMain activity = start();

        assertEquals(ViewGuide.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vybe is disabled! Please enable Vybe from device Notification access settings.", message(prompt));
        assertTrue(activity.isShowingServiceDialogBox);
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        // the next start is no first run, and the version is the same: no guide, no changelog
        ViewMain again = start();
        assertNull(shadowOf(again).getNextStartedActivity());
        // Only one more dialog appears on the second start, the notification access prompt again,
        // since access is still not granted.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void aFirstRunAfterAnUpdateShowsTheChangelog() {
        // With this flag saved before launch, start() opens no guide and the changelog is the
        // first dialog shown.
        FileData.saveIsFirstRunStatusToTrue(app);
        ViewMain activity = start();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ViewSettings.getChangelogString(), message(ShadowAlertDialog.getShownDialogs().get(0)));
        assertTrue(FileData.loadIsFirstRunAfterUpdateStatus(app));
    }

    @Test
    public void theRingerModePromptShowsOnlyWhenNoModeIsOn() {
        // All three ringer modes off: the ringer prompt is shown first.
        FileData.saveRingerModeSetting(app, false, false, false);
        ViewMain activity = start();
        assertTrue(activity.isShowingRingerDialogBox);
        assertEquals(ViewSettings.RINGER_MODES_SUMMARY_DISABLED, message(ShadowAlertDialog.getShownDialogs().get(0)));

        int shown = ShadowAlertDialog.getShownDialogs().size();
        FileData.saveRingerModeSetting(app, false, false, true);
        activity = start();
        // With one mode on, the ringer prompt is skipped.
        assertFalse(activity.isShowingRingerDialogBox);
        // only the notification access prompt
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
        assertTrue(activity.isShowingServiceDialogBox);
    }

    @Test
    public void aPatternLoadedFromTheListIsReloadedOnResume() {
        // The controller is kept so the activity can be paused while the list screen loads a
        // pattern, then resumed.
        ActivityController<ViewMain> controller = Robolectric.buildActivity(ViewMain.class).setup();
        ViewMain activity = controller.get();
        // A fresh launch with nothing recorded has no recorder.
        assertNull(activity.vybeRecorder);

        ClassVybration vybe = new ClassVybration(app);
        vybe.setVybrationFromString("0,100,");
        // One graph point is enough for the list to show and load the entry.
        vybe.setGraphSeriesFromGraphString("1.0,40.0;");
        FileData.saveVybrationAndGraph(vybe, app);
        controller.pause();
        ViewVybrations list = Robolectric.buildActivity(ViewVybrations.class).setup().get();
        idle(0);
        ScreensTest.tapGraph(0);
        ViewVybrations.actionMode.getMenu().performIdentifierAction(R.id.vybrationMenuLoadVybration, 0);
        // Loading from the action mode closes the list screen.
        assertTrue(list.isFinishing());
        controller.resume();

        assertEquals("0,100,", activity.vybeRecorder.toString());
        assertEquals("Vybration loaded", ShadowToast.getTextOfLatestToast());
        // Resume consumes the loaded flag, so a later resume does not load again.
        assertFalse(ViewVybrations.isLoaded);
        assertTrue(activity.findViewById(R.id.buttonPlay).isEnabled());
    }
}
