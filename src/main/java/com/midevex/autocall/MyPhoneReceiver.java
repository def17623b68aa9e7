package com.midevex.autocall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

public class MyPhoneReceiver extends BroadcastReceiver {


	SharedPreferences prefs;
	String lastState;
	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = context.getSharedPreferences("com.simpleapps.autocall",
				Context.MODE_PRIVATE);
		try {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				lastState = extras.getString(TelephonyManager.EXTRA_STATE);

				if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					try {
						// Auto-answer is on unless a stored status says otherwise; a missing key
						// counts as "checked".
						String status = prefs.getString("checkedornot",
								"checked");
						if (status.equals("checked")) {
							// The value goes straight to postDelayed, so "auto_time" is in
							// milliseconds; the default 0 answers with no delay. The main
							// thread is not blocked while the delay runs.
							int delayMillis = prefs.getInt("auto_time", 0);
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									// simulate a headset button release to pick up the call
									Intent keyUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
									KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP,
											KeyEvent.KEYCODE_HEADSETHOOK);
									keyUp.putExtra(Intent.EXTRA_KEY_EVENT, keyEventUp);
									context.sendOrderedBroadcast(keyUp, null);
								}
							}, delayMillis);
						}

					} catch (Exception e) {
					}

				}
			}

			if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)
					|| lastState
							.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

			} else if (lastState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

			}

		} catch (Exception e) {
		}
	}
}
