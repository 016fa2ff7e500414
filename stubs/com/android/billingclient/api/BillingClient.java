/*
 * Stand-in for Google Play Billing, which is not served here: no store is asked and nothing is paid.
 * The account's purchases are kept in memory, one store per application. Product details come
 * from catalog.txt beside this file (id|title|description|formatted price, one a line).
 * A billing flow answers unpaid (USER_CANCELED) unless a test's own call to setNextFlowPaid made
 * the next one paid: then a purchased, unacknowledged purchase is added to the store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<Context, List<Purchase>> stores = new WeakHashMap<>();
    private static boolean nextFlowPaid = false;

    private final List<Purchase> store;
    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        Context application = context.getApplicationContext();
        if (!stores.containsKey(application)) {
            stores.put(application, new ArrayList<Purchase>());
        }
        this.store = stores.get(application);
        this.listener = listener;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; in Play Billing it turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: the next billing flow is paid. */
    public static void setNextFlowPaid(boolean paid) {
        nextFlowPaid = paid;
    }

    /**
     * Connects and reports OK at once, inside this call, whereas the real client binds to the Play
     * service and answers later, possibly with an error.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        connected = false;
    }

    private BillingResult result(int okCode) {
        return new BillingResult(connected ? okCode : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK),
                connected ? new ArrayList<>(store) : new ArrayList<Purchase>());
    }

    /**
     * Reads catalog.txt on every call instead of asking the store; requested ids missing from it
     * are left out of the list.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (String[] entry : readCatalog()) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                if (entry[0].equals(product.getProductId())) {
                    found.add(new ProductDetails(entry[0], entry[1], entry[2], entry[3]));
                }
            }
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * Opens no purchase screen, unlike Play Billing: the listener hears the outcome before this
     * returns, USER_CANCELED with null purchases unless setNextFlowPaid(true) was called, which
     * covers one flow only; a paid flow reads only the first product's id.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (!nextFlowPaid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return new BillingResult(BillingResponseCode.OK);
        }
        nextFlowPaid = false;
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
        store.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.getPurchaseToken());
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        responseListener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.getPurchaseToken());
        store.remove(purchase);
        responseListener.onConsumeResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.getPurchaseToken());
    }

    /** The purchase of that token, or none while the connection is ended. */
    private Purchase find(String purchaseToken) {
        for (Purchase purchase : connected ? store : Collections.<Purchase>emptyList()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static List<String[]> readCatalog() {
        List<String[]> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalog.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    entries.add(line.split("\\|", 4));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("catalog.txt is unreadable", e);
        }
        return entries;
    }
}
