/*
 * Robolectric tests that drive the app's background paths and check what they do. The paths are
 * phone-state and SMS broadcasts, notification-listener and accessibility events, push broadcasts
 * and the first launch of ViewMain. Each test stores settings and patterns through FileData, fires
 * a trigger, then checks the shadowed vibrator's pattern and repeat, the ringer mode, the posted
 * notifications or a received HTTP request. Patterns are saved as comma-separated millisecond
 * strings such as "0,100,50," and expected back as long arrays. Calls are expected to repeat from
 * index 0, while SMS and app notifications are expected to play once with repeat -1.
 */
package com.galbeza.vybe;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.galbeza.vybe.settings.FileData;
import com.galbeza.vybe.views.ViewMain;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    /**
     * Shadow of the app's Vibrator, taken in setUp, that records the last pattern, its repeat
     * index and whether it is vibrating.
     */
    private ShadowVibrator vibrator;

    @Before
    public void setUp() {
        vibrator = shadowOf(app.getSystemService(Vibrator.class));
        // Every test starts from normal ringer mode; several tests switch it and check that the
        // app changes or restores it.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Leaving out the number when it is null models a hidden caller. Idling the main looper runs
     * the broadcast receivers before the caller's assertions.
     */
    private void call(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertVybrating(long[] pattern, int repeat) {
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(pattern, vibrator.getPattern());
        // As with Vibrator.vibrate, the repeat index is where the pattern loops from, and -1 means
        // it plays once.
        assertEquals(repeat, vibrator.getRepeat());
    }

    private void assertQuiet() {
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void aRingingCallVybratesTheContactPatternInALoopUntilAnswered() {
        // The contact is stored with spaces and a country code, yet the ringing number without
        // them is expected to match. In vibrate mode the app is expected to silence the ringer
        // while its pattern plays, then restore vibrate when the call is answered.
        FileData.saveContactVybrationCall("+1 555 555 0100", "0,100,50,", null, app);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        call(TelephonyManager.EXTRA_STATE_RINGING, "5555550100");
        assertVybrating(new long[] {0, 100, 50}, 0);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertQuiet();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void aCallWithoutContactPatternPlaysTheDefaultOnlyWhenEnabled() {
        FileData.saveDefaultVybrationCall("0,300,", app);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // A caller with no contact pattern stays quiet while only the default pattern is saved;
        // the IDLE broadcast ends that call before the next ring.
        call(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        assertQuiet();
        // nothing plays in its place, so the phone's own vibration stays on
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        call(TelephonyManager.EXTRA_STATE_IDLE, null);

        FileData.saveSettingDefaultVybrationCall(true, app);
        call(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        assertVybrating(new long[] {0, 300}, 0);
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertQuiet();
    }

    @Test
    public void aHiddenCallerIsLookedUpAsNotSetAndGetsTheDefault() {
        FileData.saveSettingDefaultVybrationCall(true, app);
        FileData.saveDefaultVybrationCall("0,40,", app);
        // No EXTRA_INCOMING_NUMBER is sent, and the enabled default is expected to play.
        call(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertVybrating(new long[] {0, 40}, 0);
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @Test
    public void ringerModeDuringCallAndScreenOnSettingsSuppressACall() {
        // Four suppression cases run in turn, and each setting is put back before the next. They
        // are: Vybe off for normal mode, another call already off hook, the screen-on setting with
        // an interactive screen, and finally a screen that is off, which is expected to play.
        FileData.saveContactVybrationCall("5550100", "0,100,", null, app);

        FileData.saveRingerModeSettingForNormal(app, false);
        call(TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        assertQuiet();
        FileData.saveRingerModeSettingForNormal(app, true);

        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        assertQuiet();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);

        FileData.saveDisableOnScreenOnSetting(app, true);
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        call(TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        assertQuiet();

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        call(TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        assertVybrating(new long[] {0, 100}, 0);
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** A GSM SMS-DELIVER PDU from the international number, with the text "Hi". */
    private static byte[] deliverPdu(String number) {
        // Length is 4 header bytes, one byte per two digits rounded up, and 12 more: protocol,
        // coding, 7 timestamp bytes, the length and 2 text bytes. Example: an 11-digit number
        // gives 4 + 6 + 12 = 22.
        byte[] pdu = new byte[4 + (number.length() + 1) / 2 + 12];
        int i = 0;
        pdu[i++] = 0x00; // no service centre
        pdu[i++] = 0x04; // SMS-DELIVER
        pdu[i++] = (byte) number.length();
        pdu[i++] = (byte) 0x91; // international
        // Digits are packed two per byte with the first in the low nibble, and an odd final digit
        // gets 0xF in the high nibble. Example: "15" becomes 0x51.
        for (int d = 0; d < number.length(); d += 2) {
            int low = number.charAt(d) - '0';
            int high = d + 1 < number.length() ? number.charAt(d + 1) - '0' : 0xF;
            pdu[i++] = (byte) (high << 4 | low);
        }
        pdu[i++] = 0x00; // protocol
        pdu[i++] = 0x00; // GSM 7 bit
        byte[] timestamp = {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00};
        for (byte b : timestamp) pdu[i++] = b;
        pdu[i++] = 2; // "Hi"
        pdu[i++] = (byte) 0xC8;
        pdu[i] = 0x34;
        return pdu;
    }

    private void sms(Object pdus) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The single PDU is wrapped in an Object[] under "pdus" with format "3gpp"; passing null
        // sends the broadcast with neither extra.
        if (pdus != null) intent.putExtra("pdus", new Object[] {pdus}).putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anSMSVybratesTheSenderPatternOnceElseTheEnabledDefault() {
        // The contact is saved as "555-555-0100" but the sender arrives with country code 1, and a
        // match is expected. cancel() clears the vibrator so each later assertion sees only the
        // next message.
        FileData.saveContactVybrationSMS("555-555-0100", "0,60,30,60,", null, app);
        sms(deliverPdu("15555550100"));
        assertVybrating(new long[] {0, 60, 30, 60}, -1);
        app.getSystemService(Vibrator.class).cancel();

        FileData.saveDefaultVybrationSMS("0,200,", app);
        sms(deliverPdu("15555550199"));
        assertQuiet();
        FileData.saveSettingDefaultVybrationSMS(true, app);
        sms(deliverPdu("15555550199"));
        assertVybrating(new long[] {0, 200}, -1);
    }

    @Test
    public void anSMSWithoutPdusOrWhenSuppressedDoesNothing() {
        // Neither a broadcast without PDUs nor a message in vibrate mode with Vybe off for that
        // mode may play the enabled default.
        FileData.saveSettingDefaultVybrationSMS(true, app);
        FileData.saveDefaultVybrationSMS("0,200,", app);
        sms(null);
        assertQuiet();

        FileData.saveRingerModeSettingForVibrate(app, false);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        sms(deliverPdu("15555550100"));
        assertQuiet();
    }

    private static StatusBarNotification posted(String packageName, String ticker) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        // A notification from packageName with the given ticker text and id 1; the other
        // constructor fields are left empty or zero.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
    }

    @Test
    public void anotherAppsNotificationPlaysTheContactPatternElseTheEnabledDefault() {
        ServiceNotificationListener listener = Robolectric.setupService(ServiceNotificationListener.class);
        // The contact is keyed by package and name "Ann", and a ticker naming Ann is expected to
        // pick it. Bob has no contact, so the default plays only once it is enabled. The last case
        // expects com.example.other to stay quiet even with its default saved and enabled.
        FileData.saveContactVybrationThirdParty(app, "com.whatsapp", "Ann", "0,70,", null);

        listener.onNotificationPosted(posted("com.whatsapp", "Message from Ann"));
        assertVybrating(new long[] {0, 70}, -1);
        app.getSystemService(Vibrator.class).cancel();

        FileData.saveDefaultVybrationThirdParty(app, "com.whatsapp", "0,90,");
        listener.onNotificationPosted(posted("com.whatsapp", "Message from Bob"));
        assertQuiet();
        FileData.saveSettingDefaultVybrationThirdParty(app, "com.whatsapp", true);
        listener.onNotificationPosted(posted("com.whatsapp", "Message from Bob"));
        assertVybrating(new long[] {0, 90}, -1);
        app.getSystemService(Vibrator.class).cancel();

        FileData.saveSettingDefaultVybrationThirdParty(app, "com.example.other", true);
        FileData.saveDefaultVybrationThirdParty(app, "com.example.other", "0,90,");
        listener.onNotificationPosted(posted("com.example.other", "Message from Bob"));
        assertQuiet();
    }

    private static AccessibilityEvent event(String packageName, String... texts) {
        // A notification-state event with a Notification as parcelable data and the given texts,
        // as the accessibility service receives it.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData(new Notification());
        for (String text : texts) event.getText().add(text);
        return event;
    }

    @Test
    public void theAccessibilitySourceFiltersSkypeAndMessengerAndStepsAsideForTheListener() {
        ServiceAccessibility service = Robolectric.setupService(ServiceAccessibility.class);
        service.onServiceConnected();
        // Both packages get an enabled default, so any quiet result below comes from the service's
        // own filtering.
        for (String packageName : new String[] {"com.skype.raider", "com.facebook.orca"}) {
            FileData.saveSettingDefaultVybrationThirdParty(app, packageName, true);
            FileData.saveDefaultVybrationThirdParty(app, packageName, "0,80,");
        }

        // A Skype sign-in text and a Messenger event with no text are expected to be ignored,
        // while a Skype message is expected to play.
        service.onAccessibilityEvent(event("com.skype.raider", "Skype signed in"));
        service.onAccessibilityEvent(event("com.facebook.orca"));
        assertQuiet();

        service.onAccessibilityEvent(event("com.skype.raider", "Bob: hi"));
        assertVybrating(new long[] {0, 80}, -1);
        app.getSystemService(Vibrator.class).cancel();

        // Once ActivityManager reports the notification listener as running, the accessibility
        // service is expected to stay quiet for the same message.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServiceNotificationListener.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        service.onAccessibilityEvent(event("com.skype.raider", "Bob: hi"));
        assertQuiet();
    }

    /**
     * Sends the push host's broadcast, starts the service that the app's receiver hands it to, and
     * waits for the service's worker thread to post as many notifications.
     */
    private void push(Intent intent, int notifications) throws InterruptedException {
        // The push broadcast is addressed by the app's package as its category. Its receiver is
        // expected to start GCMIntentService, which the test then creates and starts by hand.
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent handedOn = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), handedOn.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, handedOn).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Polls every 10 ms for up to 500 rounds, about 5 seconds, until the count is reached. A
        // timeout does not fail here; the caller's assertions do. With a count of 0 it returns at
        // once.
        for (int i = 0; i < 500 && shadowOf(manager).size() < notifications; i++) Thread.sleep(10);
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensItsTarget() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Intent message = new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("title", "News")
                .putExtra("body", "Vybe 2.4 is out").putExtra("ticker", "News").putExtra("icon-id", "-1");

        // A url-type push is expected to open an ACTION_VIEW of its url. A main-type push is
        // expected to open ViewMain explicitly with no action, and to be posted as notification 2.
        push(new Intent(message).putExtra("intent-type", "url").putExtra("intent-url", "http://example.com/vybe"), 1);
        push(new Intent(message).putExtra("intent-type", "main"), 2);

        assertEquals(2, shadowOf(manager).size());
        Notification url = shadowOf(manager).getNotification(1);
        assertEquals("News", url.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vybe 2.4 is out", url.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(url.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/vybe", opened.getDataString());
        Intent main = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(ViewMain.class.getName(), main.getComponent().getClassName());
        assertNull(main.getAction());
    }

    @Test
    public void theFirstLaunchRegistersAndTheHostsTokenIsPostedAndRecorded() throws Exception {
        // The first launch must start exactly one service: a register request to the push host
        // package carrying the sender id.
        Robolectric.buildActivity(ViewMain.class).setup();
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrar.ACTION_REGISTER, request.getAction());
        assertEquals(GCMRegistrar.HOST_PACKAGE, request.getPackage());
        assertEquals("000000000000", request.getStringExtra("sender"));
        assertNull(shadowOf(app).getNextStartedService());

        // push.example points at this machine through the JVM's hosts file (see pom.xml)
        final BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
        // The handler records the method and path and replies 200 with no body; the finally block
        // frees port 80 even when an assertion fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // A count of zero makes push return right after starting the service, and poll then
            // waits up to 10 seconds for the token post.
            push(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "token-42"), 0);
            assertEquals("POST /vybe/android_push.php?token=token-42", received.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        assertEquals("token-42", FileData.loadGCMToken(app));

        // a later launch does not ask again
        Robolectric.buildActivity(ViewMain.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
