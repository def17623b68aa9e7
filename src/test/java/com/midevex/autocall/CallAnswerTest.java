/*
 * Robolectric tests of the call-answering path. The first test checks that a ringing phone-state
 * broadcast, with auto-answer on, leads after the stored delay to a media-button broadcast
 * carrying a headset-hook key release. The second test checks that the listener service stores the
 * ringing number in preferences only while the service is alive. Both tests go through the same
 * private preferences file.
 */
package com.midevex.autocall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallAnswerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences("com.simpleapps.autocall", Context.MODE_PRIVATE);

    @Test
    public void ringingCallIsAnsweredWithHeadsetHookAfterTheDelay() {
        // Turns auto-answer on with a 5000 ms delay; commit writes synchronously, so the values
        // are in place before the broadcast goes out.
        prefs.edit().putString("checkedornot", "checked").putInt("auto_time", 5000).commit();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // idle() runs only tasks that are already due and does not move the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // the main thread is free while the delay runs: nothing is sent yet
        assertEquals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, sent.get(sent.size() - 1).getAction());

        // Moves the paused main-looper clock forward by the full 5000 ms so the delayed task runs;
        // a shorter duration would leave the test's own broadcast as the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so the answer must be the last intent sent.
        Intent answer = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, answer.getAction());
        KeyEvent key = answer.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, key.getAction());
    }

    @Test
    public void serviceListensForTheRingingNumberUntilDestroyed() {
        // create() and then startCommand with flags 0 and startId 1 drive the service through its
        // own lifecycle callbacks.
        ServiceController<RegisterListenerService> service =
                Robolectric.buildService(RegisterListenerService.class).create().startCommand(0, 1);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // The shadow notifies registered phone-state listeners, so a stored MN value shows that
        // the service's listener ran.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertEquals("5551234", prefs.getString("MN", null));

        // After destroy, a second ringing number must leave MN unchanged, which shows that the
        // listener is no longer registered.
        service.destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5559999");
        assertEquals("5551234", prefs.getString("MN", null));
    }
}
