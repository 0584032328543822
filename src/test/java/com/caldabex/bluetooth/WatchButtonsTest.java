/*
 * Checks how the service answers the watch's buttons: search rings and vibrates for ten seconds,
 * entering sleep and an off-hook call hold the search back, SOS dials the number saved in
 * settings, and ending a ringing call leaves the link up. connectedWatch must run first in each
 * test, since it sets the watch, the service and the tone that ringing() reads. press and
 * callState idle the main looper, so the service has reacted before the asserts run.
 */
package com.caldabex.bluetooth;

import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.idleFor;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.ui.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class WatchButtonsTest {

    @After
    public void endLinks() {
        TestSupport.endLinks();
    }

    private StandInWatch watch;
    private FitManagerService service;
    private Ringtone tone;

    /**
     * The paired watch connected, the phone's ringer up. Connecting stops the alarm tone, after
     * which a Ringtone plays through the system's ringtone player, absent here; the tone gets back
     * its local player, as the phone's ringtone service would play it.
     */
    private void connectedWatch(String address) {
        phoneWithBluetooth();
        watch = new StandInWatch("W-12", address);
        new Config(app()).setDeviceDetail(watch.address());
        service = runService();
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        idle();
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // ringPlayer is a private field of the service, so it is read by reflection.
        tone = ReflectionHelpers.getField(service, "ringPlayer");
        tone.createLocalMediaPlayer();
    }

    private void press(int key) {
        watch.press(key);
        idle();
    }

    private boolean ringing() {
        // Ringing needs the tone and the vibrator both; either alone is not enough.
        return tone.isPlaying()
                && shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private static void callState(int state) {
        // The call state is set together with a number; idle lets the service react to the new
        // state.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550100");
        idle();
    }

    @Test
    public void searchPhoneRingsAndVibratesForTenSeconds() {
        connectedWatch("0C:00:00:00:12:01");
        press(StandInWatch.SEARCH_PHONE);
        assertTrue(ringing());
        // At 9.9 s the vibration still runs; 100 ms later, at ten seconds, the tone and the
        // vibration have both stopped.
        idleFor(9_900);
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        idleFor(100);
        assertFalse(tone.isPlaying());
        assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void enterSleepHoldsTheSearchBackForAMinuteAndACallHoldsItBack() {
        connectedWatch("0C:00:00:00:12:02");
        press(StandInWatch.ENTER_SLEEP);
        // 59 s after ENTER_SLEEP, the search is still held back.
        idleFor(59_000);
        press(StandInWatch.SEARCH_PHONE);
        assertFalse(ringing());
        // One more second ends the minute, yet the off-hook call then holds the search back
        // instead.
        idleFor(1_000);
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        press(StandInWatch.SEARCH_PHONE);
        assertFalse(ringing());
        callState(TelephonyManager.CALL_STATE_IDLE);
        // With the call back to idle, nothing holds the search any longer.
        press(StandInWatch.SEARCH_PHONE);
        assertTrue(ringing());
    }

    @Test
    public void sosCallsTheNumberSavedInSettings() {
        connectedWatch("0C:00:00:00:12:03");
        TestSupport.Screens screens = new TestSupport.Screens();
        screens.dashboard();
        SettingActivity settings = screens.tap(R.id.fn_setting, SettingActivity.class);
        TestSupport.tapRow((ListView) settings.findViewById(R.id.list), 9); // SOS number
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) entry.findViewById(R.id.sos_edit)).setText("5550123");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TestSupport.answerPermissions(settings, true); // the system asks for CALL_PHONE
        press(StandInWatch.SOS);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://5550123", call.getDataString());
    }

    @Test
    public void endCallOnARingingCallKeepsTheServiceRunning() {
        connectedWatch("0C:00:00:00:12:04");
        callState(TelephonyManager.CALL_STATE_RINGING);
        // The watch asks to end the ringing call; the service must still report the link
        // afterwards.
        press(StandInWatch.END_CALL);
        assertTrue(service.isDeviceConnected());
    }
}
