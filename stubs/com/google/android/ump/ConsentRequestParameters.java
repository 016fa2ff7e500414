/*
 * Stand-in for Google's User Messaging Platform (consent) SDK, which is not served here.
 * No consent form is shown here, so the parameters change nothing.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
