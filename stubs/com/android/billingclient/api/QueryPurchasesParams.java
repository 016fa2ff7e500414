/*
 * Stand-in for Google Play Billing, which is not served here: no store is asked and nothing is paid.
 * Only in-app products exist here, so the product type selects nothing.
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
