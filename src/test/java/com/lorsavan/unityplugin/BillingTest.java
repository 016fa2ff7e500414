/*
 * Robolectric tests of Play billing as Unity drives it through UtilsForUnity. Each purchase flow's
 * outcome is set in advance with BillingClient.setNextFlowPaid. The helpers read the account's
 * purchases through a second client and read alert dialogs after the looper runs. Every request
 * ends with OnWaittingTaskFinished(1 or 0) and then HideLoaddingDialog. A successful buy is
 * preceded by OnBuyItemFinished(id:1). In these tests hints_10 is consumed and disappears, while
 * remove_ads is acknowledged and kept. Purchases left unsettled are settled when a new activity
 * starts, and destroying that activity clears the plugin's client.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixlero.game.find.the.diffrences.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private ActivityController<MyActivety> controller;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(MyActivety.class).setup();
        Host.takeMessages();
    }

    /** A client of the account's store, connected, that ignores what its flows buy. */
    private static BillingClient store() {
        // The purchase listener ignores results. Purchases made through this client are still seen
        // by the plugin's client, as the first test relies on.
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) { }
            public void onBillingServiceDisconnected() { }
        });
        return store;
    }

    /** The account's purchases: "id" or "id(acknowledged)". */
    private static List<String> owned() {
        final List<String> owned = new ArrayList<>();
        // The list is read as soon as this call returns, so these tests depend on the callback
        // having run by then.
        store().queryPurchasesAsync(QueryPurchasesParams.newBuilder().build(), (result, purchases) -> {
            for (Purchase purchase : purchases) {
                owned.add(purchase.getProducts().get(0) + (purchase.isAcknowledged() ? "(acknowledged)" : ""));
            }
        });
        return owned;
    }

    private static String alertMessage() {
        // The dialog is posted to the main looper, so the looper is idled before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void startSettlesLeftoverPurchasesAndDestroyEndsTheConnection() throws Exception {
        final BillingClient store = store();
        store.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Arrays.asList(
                QueryProductDetailsParams.Product.newBuilder().setProductId("remove_ads").build(),
                QueryProductDetailsParams.Product.newBuilder().setProductId("hints_10").build())).build(),
                (result, details) -> {
                    for (ProductDetails productDetails : details) {
                        // The paid flag is set before each flow because it applies only to the
                        // next flow.
                        BillingClient.setNextFlowPaid(true);
                        store.launchBillingFlow(null, BillingFlowParams.newBuilder().setProductDetailsParamsList(
                                Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails).build())).build());
                    }
                });
        // Both products are now owned but neither is consumed nor acknowledged: these are the
        // leftovers the plugin must settle.
        assertEquals(Arrays.asList("remove_ads", "hints_10"), owned());

        // Starting a new activity makes the plugin settle the leftovers: hints_10 is consumed and
        // remove_ads is acknowledged. destroy() then ends the connection.
        Robolectric.buildActivity(MyActivety.class).setup().destroy();
        assertEquals(Arrays.asList("remove_ads(acknowledged)"), owned());
        // The client field is private, so reflection is used to check that it is null after
        // destroy.
        Field client = GooglePlayBillingUtils.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        assertNull(client.get(GooglePlayBillingUtils.getInstance()));
    }

    @Test
    public void unpaidOrUnknownPurchasesFail() {
        // The flag was not set, so the flow ends unpaid and the game gets 0 followed by the hide
        // message.
        UtilsForUnity.BuyItem("hints_10");
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", "HideLoaddingDialog(HideLoaddingDialog)"), Host.takeMessages());
        BillingClient.setNextFlowPaid(true);
        UtilsForUnity.BuyItem("no_such_item");
        // An unknown id fails before any paid flow, so the flag is cleared here to keep it from
        // applying to a later flow.
        BillingClient.setNextFlowPaid(false);
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", "HideLoaddingDialog(HideLoaddingDialog)"), Host.takeMessages());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void paidPurchasesAreConsumedOrKeptAndOwnedOnesAreNotSoldAgain() {
        List<String> bought = Arrays.asList("OnWaittingTaskFinished(1)", "HideLoaddingDialog(HideLoaddingDialog)");
        BillingClient.setNextFlowPaid(true);
        UtilsForUnity.BuyItem("hints_10");
        // A consumable sends OnBuyItemFinished(hints_10:1) first, and once consumed it no longer
        // appears among the purchases.
        assertEquals(Arrays.asList("OnBuyItemFinished(hints_10:1)", bought.get(0), bought.get(1)), Host.takeMessages());
        assertTrue(owned().isEmpty());

        BillingClient.setNextFlowPaid(true);
        UtilsForUnity.BuyItem("remove_ads");
        assertEquals(Arrays.asList("OnBuyItemFinished(remove_ads:1)", bought.get(0), bought.get(1)), Host.takeMessages());
        // A non-consumable is acknowledged and kept.
        assertEquals(Arrays.asList("remove_ads(acknowledged)"), owned());

        BillingClient.setNextFlowPaid(true);
        // Buying an owned item fails with the has_owned alert, and the purchase list is unchanged.
        UtilsForUnity.BuyItem("remove_ads");
        BillingClient.setNextFlowPaid(false);
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", "HideLoaddingDialog(HideLoaddingDialog)"), Host.takeMessages());
        assertEquals(controller.get().getString(R.string.google_play_billing_has_owned), alertMessage());
        assertEquals(Arrays.asList("remove_ads(acknowledged)"), owned());
    }

    @Test
    public void restoreSendsEachOwnedNonConsumable() {
        UtilsForUnity.RestoreItems();
        // With nothing owned, restore reports 0.
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", "HideLoaddingDialog(HideLoaddingDialog)"), Host.takeMessages());
        BillingClient.setNextFlowPaid(true);
        UtilsForUnity.BuyItem("remove_ads");
        Host.takeMessages();
        UtilsForUnity.RestoreItems();
        // One OnRestoreItemFinished message is sent per owned non-consumable, before the success
        // report.
        assertEquals(Arrays.asList("OnRestoreItemFinished(remove_ads)", "OnWaittingTaskFinished(1)",
                "HideLoaddingDialog(HideLoaddingDialog)"), Host.takeMessages());
    }

    @Test
    public void purchasableItemsAreListedInTheOrderAsked() {
        // For "hints_50,no_such_item,remove_ads", the unknown id is dropped. Each known item is
        // sent as id#title#description#price followed by ^, in the order asked, which gives the
        // single message below.
        UtilsForUnity.GetAllPurchasableItems("hints_50,no_such_item,remove_ads");
        assertEquals(Arrays.asList("OnGetAllPurchasableItemsFinished(hints_50#50 Hints#Fifty hints that show a difference.#$2.99^"
                        + "remove_ads#Remove Ads#Removes all ads from the game.#$1.99^)",
                "OnWaittingTaskFinished(1)", "HideLoaddingDialog(HideLoaddingDialog)"), Host.takeMessages());
    }

    @Test
    public void disconnectedBillingCannotBuy() {
        // The disconnect callback is invoked directly. A later buy then fails with the
        // cant_connect alert.
        GooglePlayBillingUtils.getInstance().onBillingServiceDisconnected();
        UtilsForUnity.BuyItem("hints_10");
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", "HideLoaddingDialog(HideLoaddingDialog)"), Host.takeMessages());
        assertEquals(controller.get().getString(R.string.google_play_billing_cant_connect), alertMessage());
    }
}
