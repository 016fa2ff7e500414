/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which is not served here: no ads are fetched,
 * so test devices change nothing.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
