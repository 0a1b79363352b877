// Stand-in for the consent library (not served by a reachable registry). It behaves as offline: the
// update fails and the device is outside the EEA, so a game starts at once. Only a test's own call
// to setTestAnswer puts the device in the EEA and picks what the update and the form answer.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    static boolean inEea = false;
    static ConsentStatus answer = null;
    static ConsentStatus formAnswer = null;

    private static final ConsentInformation instance = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    /**
     * For tests: in the EEA or not; the status the update reports (null: it fails, as offline);
     * the status the form is closed with (null: the form reports an error).
     */
    public static void setTestAnswer(boolean inEeaOrUnknown, ConsentStatus update, ConsentStatus form) {
        inEea = inEeaOrUnknown;
        answer = update;
        formAnswer = form;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // No request here; the real library fetches the status over the network.
        if (answer == null) {
            listener.onFailedToUpdateConsentInfo("no network");
        } else {
            listener.onConsentInfoUpdated(answer);
        }
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea;
    }
}
