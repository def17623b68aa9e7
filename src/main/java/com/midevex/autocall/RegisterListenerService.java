/*
 * Service that, when started, registers a CallStateListener with the telephony system for call
 * state changes and, when destroyed, unregisters the same listener with LISTEN_NONE.
 */
package com.midevex.autocall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

public class RegisterListenerService extends Service {
    /**
     * The service itself is the listener's Context; keeping this one instance lets onDestroy
     * unregister exactly what onStart registered.
     */
    private CallStateListener phoneListener = new CallStateListener(this);
    public RegisterListenerService()
    {
    }

    @Override
    public void onDestroy(){
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneListener, CallStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        final TelephonyManager tm = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneListener, CallStateListener.LISTEN_CALL_STATE);
        }
    }
    public IBinder onBind(Intent arg0) {

        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

}
