// Stand-in for the consent library (not served by a reachable registry): a form that loads at once
// and, once shown, is closed on the main looper with the status that ConsentInformation gives it.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        listener = builder.listener;
    }

    public void load() {
        if (ConsentInformation.formAnswer == null) {
            listener.onConsentFormError("no consent form");
        } else {
            listener.onConsentFormLoaded();
        }
    }

    public void show() {
        listener.onConsentFormOpened();
        // Closes at once with ConsentInformation's set answer; the library's form waits for the
        // user's choice.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormClosed(ConsentInformation.formAnswer, false);
            }
        });
    }

    public static class Builder {
        ConsentFormListener listener = new ConsentFormListener() {
        };

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
