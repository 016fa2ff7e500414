/*
 * Stand-in for Google Play Billing, which is not served here: no store is asked and nothing is paid.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
