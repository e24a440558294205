// Stand-in for Fabric (Fabric SDK, not served by any registry here): there is no service to start locally.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** Nothing to start locally; the kits work without it. */
    public static void with(Context context, Kit... kits) {
    }
}
