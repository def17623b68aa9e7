// Stand-in for the crash-report service's Fabric (not served here): starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Ignores the context and the kits and returns a new Fabric, while the real with() starts the
     * given kits.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
