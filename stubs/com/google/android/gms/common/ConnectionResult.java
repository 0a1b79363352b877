// Stand-in for the sign-in and games service (not served by a reachable registry): a connection's outcome.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        // Only SIGN_IN_REQUIRED here; the real class checks for a resolution PendingIntent.
        return errorCode == SIGN_IN_REQUIRED;
    }

    /** Starts the sign-in screen that resolves the failure. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent("com.google.android.gms.SIGN_IN"), requestCode);
    }
}
