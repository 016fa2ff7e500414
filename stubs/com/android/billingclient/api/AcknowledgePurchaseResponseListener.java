/*
 * Stand-in for Google Play Billing, which is not served here: no store is asked and nothing is paid.
 */
package com.android.billingclient.api;


public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
