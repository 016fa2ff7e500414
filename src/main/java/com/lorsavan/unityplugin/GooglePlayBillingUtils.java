/*
 * Runs Google Play Billing in-app purchases for Unity through one shared instance that is both the
 * purchase-update listener and the connection-state listener. startBillingClientConnection must
 * run first: it loads the non-consumable product ids from resources and connects.
 * onBillingSetupFinished then sets isReady and settles leftover unacknowledged purchases. buyItem
 * checks owned purchases, doBuyItem queries product details and launches the flow, and
 * onPurchasesUpdated acknowledges non-consumables or consumes the rest. Most outcomes end with
 * OnWaittingTaskFinished and HideLoaddingDialog on the Unity side.
 */
package com.lorsavan.unityplugin;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixlero.game.find.the.diffrences.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBillingUtils implements PurchasesUpdatedListener, BillingClientStateListener {

	private BillingClient billingClient;
	/**
	 * Product ids from R.array.iap_unconsume_item_ids; these are acknowledged rather than
	 * consumed, so they stay owned. Null until startBillingClientConnection runs, and
	 * isUnConsumeItem iterates it directly.
	 */
	private String[] unConsumeIds = null;
	/**
	 * Set only by onBillingSetupFinished on OK and cleared on disconnect; buyItem, restoreItems
	 * and GetAllPurchasableItems refuse to start while it is false.
	 */
	private boolean isReady = false;
	/**
	 * Set by buyItem to the owned purchase matching the requested id, or null when none matches;
	 * the consume-before-rebuy callback reads it again when it fires.
	 */
	private Purchase currentPurchase = null; //用来存储当前购买的活动购买，让后面的逻辑可以引用到。

	private static GooglePlayBillingUtils sInstance = null;

	public static GooglePlayBillingUtils getInstance() {
		if (sInstance == null)
			sInstance = new GooglePlayBillingUtils();
		return sInstance;
	}

	public void startBillingClientConnection() {

		// Loaded before connecting because the setup callback's cleanup already calls
		// isUnConsumeItem.
		unConsumeIds = UnityPlayer.currentActivity.getResources().getStringArray(R.array.iap_unconsume_item_ids);

		billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
				.setListener(this)
				.enablePendingPurchases().build();

		// The result arrives asynchronously in onBillingSetupFinished; until then isReady stays
		// false.
		billingClient.startConnection(this);
	}

	public void endBillingClientConnection() {
		if (billingClient != null) {
			try {
				billingClient.endConnection();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Nulled even if endConnection threw, so billing needs startBillingClientConnection again
		// before further use.
		billingClient = null;
	}

	/**
	 * Looks up one product's details and launches the billing flow; the purchase outcome arrives
	 * later in onPurchasesUpdated, not here. A null or empty itemId adds no product to the query.
	 */
	private void doBuyItem(final String itemId) {

		try {

			ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
			if (itemId != null && !"".equals(itemId)) {
				productList.add(QueryProductDetailsParams.Product.newBuilder()
						.setProductId(itemId)
						.setProductType(BillingClient.ProductType.INAPP)
						.build());
			}

			QueryProductDetailsParams queryProductDetailsParams =
					QueryProductDetailsParams.newBuilder()
							.setProductList(productList)
							.build();

			billingClient.queryProductDetailsAsync(
					queryProductDetailsParams,
					new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

							if (productDetailsList != null && !productDetailsList.isEmpty()) {

								// If the returned details do not include itemId, failure is
								// reported instead of launching.
								boolean hasFind = false;
								for (ProductDetails productDetails : productDetailsList) {

									if (itemId.equals(productDetails.getProductId())) {
										hasFind = true;

										//开始购买
										List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
										productDetailsParamsList.add(
												BillingFlowParams.ProductDetailsParams.newBuilder()
														// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
														.setProductDetails(productDetails)
														.build()
										);

										BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
												.setProductDetailsParamsList(productDetailsParamsList)
												.build();

										// Launch the billing flow
										billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
										// Only the first matching entry is launched.
										break;
									}
								}
								if (!hasFind) {
									UtilsForUnity.OnWaittingTaskFinished(false);
									UtilsForUnity.HideLoaddingDialog();
								}
							} else {
								UtilsForUnity.OnWaittingTaskFinished(false);
								UtilsForUnity.HideLoaddingDialog();
							}
						}
					}
			);

		} catch (Exception ex) {
			ex.printStackTrace();
			UtilsForUnity.OnWaittingTaskFinished(false);
			UtilsForUnity.HideLoaddingDialog();
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

		// A cancelled or failed flow has a non-OK code and lands in the final else, which reports
		// failure.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

			for (final Purchase purchase : list) {

				List<String> productIds = purchase.getProducts();
				if (productIds != null && productIds.size() > 0) {

					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

						// Success is reported for the first product id before acknowledging or
						// consuming; the later callback only reports whether that follow-up step
						// worked.
						UtilsForUnity.OnBuyItemFinished(productIds.get(0), true);

						if (!purchase.isAcknowledged()) {

							// An id listed in iap_unconsume_item_ids is acknowledged and stays
							// owned; any other id is consumed so it can be bought again.
							if (isUnConsumeItem(productIds.get(0))) {

								AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();

								billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
									@Override
									public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
										if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
											UtilsForUnity.OnWaittingTaskFinished(true);
											UtilsForUnity.HideLoaddingDialog();
										} else {
											UtilsForUnity.OnWaittingTaskFinished(false);
											UtilsForUnity.HideLoaddingDialog();
										}
									}
								});
							} else {

								ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
								consumeParams.setPurchaseToken(purchase.getPurchaseToken());

								billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
									@Override
									public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

										// The token check ties the callback to this purchase; a
										// different token reports failure.
										if (purchaseToken.equals(purchase.getPurchaseToken())) {
											if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
												UtilsForUnity.OnWaittingTaskFinished(true);
												UtilsForUnity.HideLoaddingDialog();
											} else {
												UtilsForUnity.OnWaittingTaskFinished(false);
												UtilsForUnity.HideLoaddingDialog();
											}
										} else {
											//token 没有对应上
											UtilsForUnity.OnWaittingTaskFinished(false);
											UtilsForUnity.HideLoaddingDialog();
										}
									}
								});
							}
						} else {
							//This purchase is already acknowledged.
							UtilsForUnity.OnWaittingTaskFinished(false);
							UtilsForUnity.HideLoaddingDialog();
						}

					} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
						// Pending purchases only log here; this branch calls neither
						// OnWaittingTaskFinished nor HideLoaddingDialog.
						Log.e("", "......................Purchase.PurchaseState.PENDING");
					} else {
						//other status
						UtilsForUnity.OnWaittingTaskFinished(false);
						UtilsForUnity.HideLoaddingDialog();
					}

				} else {
					UtilsForUnity.OnWaittingTaskFinished(false);
					UtilsForUnity.HideLoaddingDialog();
				}
			}

		} else {
			// Handle any other error codes.
			UtilsForUnity.OnWaittingTaskFinished(false);
			UtilsForUnity.HideLoaddingDialog();
		}
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {

		// Only an OK result marks the client ready; any other setup result leaves isReady false,
		// and no retry is made here.
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
			// The billing client is ready. You can query purchases here.
			isReady = true;

			//Check if there are any orders that have not been processed
			billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
							.setProductType(BillingClient.ProductType.INAPP)
							.build(),
					new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

							// The acknowledge and consume callbacks below are empty, so the
							// outcome of this cleanup is neither retried nor reported to Unity.
							if (list != null) {
								for (final Purchase purchase : list) {
									if (!purchase.isAcknowledged()) {
										List<String> productIds = purchase.getProducts();
										if (productIds != null) {
											//先处理掉之前的，免得一进来就回调
											for (String productId : productIds) {
												if (isUnConsumeItem(productId)) {

													AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
															.setPurchaseToken(purchase.getPurchaseToken())
															.build();

													billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
														@Override
														public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

														}
													});
												} else {
													ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
													consumeParams.setPurchaseToken(purchase.getPurchaseToken());

													billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
														@Override
														public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

														}
													});
												}
											}
										}
									}
								}
							}
						}
					});
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		// buyItem, restoreItems and GetAllPurchasableItems then refuse until setup succeeds again;
		// no reconnect is attempted here.
		isReady = false;

	}


	/**
	 * Queries owned INAPP purchases first to choose between refusing, buying directly, or
	 * consuming an old purchase and then buying.
	 */
	public void buyItem(final String itemId) {

		if (!isReady) {
			UtilsForUnity.OnWaittingTaskFinished(false);
			UtilsForUnity.HideLoaddingDialog();
			UtilsForUnity.ShowAlertDialog(MyUtils.getString(R.string.google_play_billing_cant_connect),
					MyUtils.getString(R.string.google_play_billing_bt_ok));
			return;
		}

		try {

			billingClient.queryPurchasesAsync(
					QueryPurchasesParams.newBuilder()
							.setProductType(BillingClient.ProductType.INAPP)
							.build(),
					new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list)
						{
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

								boolean hasFound = false;
								if (list != null && !list.isEmpty()) {

									for (Purchase purchase : list) {

										List<String> productIds = purchase.getProducts();
										if (productIds != null) {
											for (String productId : productIds) {
												if (itemId.equals(productId)) {
													// break leaves only the inner loop, so a later
													// purchase that also contains itemId overwrites
													// currentPurchase.
													currentPurchase = purchase;
													hasFound = true;
													break;
												}
											}
										}
									}
								}

								// A non-consumable that is already owned stops here with an alert;
								// a consumable that is still owned is consumed first, and that
								// callback calls doBuyItem on OK.
								if (isUnConsumeItem(itemId)) {

									if (hasFound) {
										//一次性购买，并且已经购买过
										UtilsForUnity.OnWaittingTaskFinished(false);
										UtilsForUnity.HideLoaddingDialog();
										UtilsForUnity.ShowAlertDialog(MyUtils.getString(R.string.google_play_billing_has_owned),
												MyUtils.getString(R.string.google_play_billing_bt_ok));
									} else {
										currentPurchase = null;
										//一次性购买，没有购买过，可以买
										doBuyItem(itemId);
									}
								} else {
									//消耗型购买，可以随时买
									if (!hasFound) {
										//没有购买过，可以直接买
										currentPurchase = null;

										doBuyItem(itemId);
									} else {
										//买过了，需要先消耗掉
										ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
										consumeParams.setPurchaseToken(currentPurchase.getPurchaseToken());

										billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
											@Override
											public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

												// Compares against currentPurchase as it is when the
												// callback runs; if the tokens differ, neither
												// branch below runs.
												if (purchaseToken.equals(currentPurchase.getPurchaseToken()))
												{
													if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

														//消耗成功，继续走购买流程
														doBuyItem(itemId);

													} else {
														//消耗失败
														UtilsForUnity.OnWaittingTaskFinished(false);
														UtilsForUnity.HideLoaddingDialog();
													}
												}
											}
										});
									}
								}
							} else {
								//failed
								UtilsForUnity.OnWaittingTaskFinished(false);
								UtilsForUnity.HideLoaddingDialog();
							}
						}
					}
			);
		} catch (Exception e) {
			UtilsForUnity.OnWaittingTaskFinished(false);
			UtilsForUnity.HideLoaddingDialog();
		}
	}

	/**
	 * Reports each owned non-consumable id through OnRestoreItemFinished, one call per id, then
	 * passes true to OnWaittingTaskFinished only if at least one was found. Owned consumables are
	 * skipped.
	 */
	public void restoreItems() {

		if (!isReady) {
			UtilsForUnity.OnWaittingTaskFinished(false);
			UtilsForUnity.HideLoaddingDialog();
			UtilsForUnity.ShowAlertDialog(MyUtils.getString(R.string.google_play_billing_cant_connect),
					MyUtils.getString(R.string.google_play_billing_bt_ok));
			return;
		}

		try {
			billingClient.queryPurchasesAsync(
					QueryPurchasesParams.newBuilder()
							.setProductType(BillingClient.ProductType.INAPP)
							.build(),
					new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

							boolean hasRestored = false;
							if (list != null && !list.isEmpty()) {

								for (Purchase purchase : list) {

									List<String> productIds = purchase.getProducts();
									if (productIds != null) {
										for (String productId : productIds) {
											if (isUnConsumeItem(productId)) {
												//这里不做产品查验，如果传来的目标购买项在内存中不存在的话就不要传了
												UtilsForUnity.OnRestoreItemFinished(productId);
												hasRestored = true;
											}
										}
									}
								}
							}

							UtilsForUnity.OnWaittingTaskFinished(hasRestored);
							UtilsForUnity.HideLoaddingDialog();
						}
					}
			);

		} catch (Exception e) {
			e.printStackTrace();
			UtilsForUnity.OnWaittingTaskFinished(false);
			UtilsForUnity.HideLoaddingDialog();
		}
	}

	/**
	 * Exact, case-sensitive linear match against unConsumeIds; it needs
	 * startBillingClientConnection to have loaded the array and a non-null productId.
	 */
	public boolean isUnConsumeItem(String productId) {

		boolean isUnConsumeItem = false;
		for (String unConsumeId : unConsumeIds) {
			if (productId.equals(unConsumeId)) {
				isUnConsumeItem = true;
				break;
			}
		}
		return isUnConsumeItem;
	}

	/**
	 * Input such as "coins,no_ads" queries both ids as INAPP products; empty pieces, as from ",,"
	 * are skipped.
	 */
	public void GetAllPurchasableItems(String itemsSeparatedByComma){

		if (!isReady) {
			UtilsForUnity.OnWaittingTaskFinished(false);
			UtilsForUnity.HideLoaddingDialog();
			UtilsForUnity.ShowAlertDialog(MyUtils.getString(R.string.google_play_billing_cant_connect),
					MyUtils.getString(R.string.google_play_billing_bt_ok));
			return;
		}

		final String[] productIds = itemsSeparatedByComma.split(",");

		ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		final ArrayList<String> pids = new ArrayList<>();
		for (String productId : productIds) {

			if (productId != null && !"".equals(productId)) {

			    pids.add(productId);

				productList.add(QueryProductDetailsParams.Product.newBuilder()
						.setProductId(productId)
						.setProductType(BillingClient.ProductType.INAPP)
						.build());
			}
		}

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();

		try {

			billingClient.queryProductDetailsAsync(
					queryProductDetailsParams,
					new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
							boolean hasInfo = false;
							if (productDetailsList != null && !productDetailsList.isEmpty()) {

								// Builds one record per found id in the caller's order, with
								// fields joined by '#' and each record ending in '^', e.g.
								// id#title#description#price^. Ids the store did not return are
								// left out.
								StringBuffer strBuf = new StringBuffer("");
								for (String pid : pids) {
                                    for (ProductDetails productDetails : productDetailsList) {
										if (productDetails != null) {

											if (pid.equals(productDetails.getProductId())) {
												strBuf.append(productDetails.getProductId()+"#"+productDetails.getTitle() + "#"
														+ productDetails.getDescription() + "#"
														+ productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + "^");
											}
										}
									}
								}

								// hasInfo becomes true whenever any details came back, even if
								// none matched pids and the string is empty.
								UtilsForUnity.OnGetAllPurchasableItemsFinished(strBuf.toString());
								hasInfo = true;
							}
							UtilsForUnity.OnWaittingTaskFinished(hasInfo);
							UtilsForUnity.HideLoaddingDialog();
						}
					}
			);
		} catch (Exception ex) {
			UtilsForUnity.OnWaittingTaskFinished(false);
			UtilsForUnity.HideLoaddingDialog();
		}
	}
}
