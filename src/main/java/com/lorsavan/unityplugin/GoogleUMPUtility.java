/*
 * Refreshes the user's ad consent status through the Google User Messaging Platform and starts ad
 * initialization once ads may be requested. updateConsentInformation fetches the consent state and
 * shows the consent form if one is required. It calls initADs from the form-dismissed callback,
 * from the failure callback, and right away when the stored consent already allows ads. initADs
 * can therefore run more than once per call, and it posts AllADUtils.getInstance().initAds() to
 * the UI thread each time.
 */
package com.lorsavan.unityplugin;

import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

public class GoogleUMPUtility {
    private static GoogleUMPUtility instance = null;

    private ConsentInformation consentInformation = null;
    private ConsentForm holdOnConsentForm = null;

    public static GoogleUMPUtility getInstance() {
        if (instance == null) {
            instance = new GoogleUMPUtility();
        }
        return instance;
    }

    public void updateConsentInformation(){

        consentInformation = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);
        // Marks the user as not under the age of consent for this request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation.requestConsentInfoUpdate(
                UnityPlayer.currentActivity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                UnityPlayer.currentActivity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        // After a form error, ads are initialized anyway; if
                                        // canRequestAds is also true, initADs runs a second time.
                                        if (formError != null) {
                                            Log.w("TAG", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                            initADs();
                                            Log.e("。。。。。加载广告","formError");
                                        }
                                        if (consentInformation.canRequestAds()) {
                                            initADs();
                                            Log.e("。。。。。加载广告","onConsentFormDismissed");
                                        }
                                    }
                                }
                        );
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error
                        initADs();
                        Log.e("。。。。。加载广告","onConsentInfoUpdateFailure");
                    }
                });

        // Checked synchronously right after the request is sent, so stored consent can start ads
        // before either callback fires, and the callbacks may start them again.
        if (consentInformation.canRequestAds()) {
            initADs();
            Log.e("。。。。。加载广告","updateConsentInformation");
        }
    }



    private void initADs(){
        // Posted with runOnUiThread so initAds runs on the UI thread no matter which thread calls
        // initADs.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AllADUtils.getInstance().initAds();
            }
        });
    }

}
