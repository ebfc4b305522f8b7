package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the crash reporter's start-up: it only logs the kits it was given. */
public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", "stand-in started with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
