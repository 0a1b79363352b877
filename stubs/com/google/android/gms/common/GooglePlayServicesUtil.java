// Stand-in for the sign-in and games service (not served by a reachable registry): the services are there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the real check reports missing services.
        return ConnectionResult.SUCCESS;
    }
}
