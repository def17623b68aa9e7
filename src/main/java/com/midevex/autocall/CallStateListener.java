/*
 * Watches phone call state and, each time the phone starts ringing, stores the incoming number
 * under key "MN" in the private preferences file "com.simpleapps.autocall"; the off-hook and other
 * states change nothing.
 */
package com.midevex.autocall;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener extends PhoneStateListener {
    private SharedPreferences prefs;
    private Context context;
    public CallStateListener(Context c){
        this.context = c;
    }
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        switch (state) {

            case TelephonyManager.CALL_STATE_OFFHOOK:

                break;

            case TelephonyManager.CALL_STATE_RINGING:

                // The preferences are looked up again on every ringing event, not cached at
                // construction.
                prefs = context.getSharedPreferences(
                        "com.simpleapps.autocall", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("MN", incomingNumber);
                // commit writes synchronously, so the number is saved before the callback returns.
                editor.commit();

                break;

            default:

        }
    }
}
