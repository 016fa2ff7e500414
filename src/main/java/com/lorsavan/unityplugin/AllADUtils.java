/*
 * Front for the game's ad calls that tries Admob first and AppLovin second, delegating to the two
 * per-network singletons. ShowScreenAD and ShowRewardAD each pick the first network with a loaded
 * ad. When neither has one, they close the loading dialog, and for rewards they also report false
 * to Unity. Banner calls go only to Admob.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;
import android.util.Log;

import com.ixlero.game.find.the.diffrences.R;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AllADUtils implements LifeCycleListener {
    /**
     * Registers the instance with LifeCycleEnventsDispatcher only once, when it is first created,
     * so the lifecycle callbacks below reach it.
     */
    public static AllADUtils getInstance() {
        if(instance == null) {
            instance = new AllADUtils();

            LifeCycleEnventsDispatcher.getInstance().addListener(instance);
        }

        return instance;
    }

    private static AllADUtils instance;

    public AllADUtils(){

    }

    public void initAds(){
        AdmobUtils.getInstance().initSDK(MyUtils.getString(R.string.admob_banner_id), MyUtils.getString(R.string.admob_screen_id), MyUtils.getString(R.string.admob_reward_id));
        ApplovinUtils.getInstance().initSDK(MyUtils.getString(R.string.applovin_screen_id), MyUtils.getString(R.string.applovin_reward_id));
    }

    private final boolean isShowScreenADs = true;

    public void ShowScreenAD(){
        if(AdmobUtils.getInstance().hasScreenAd()){
            AdmobUtils.getInstance().showScreenAd();
        }else if(ApplovinUtils.getInstance().hasScreenAd()){
            ApplovinUtils.getInstance().showScreenAd();
        }else{
            UtilsForUnity.HideLoaddingDialog();
        }
    }

    private int rewardADType = -1; //2-admob ad; 3-applovin ad;

    public void ShowRewardAD(){
        // Calling HasRewardAD here refreshes rewardADType, so the network chosen matches what is
        // loaded at this moment.
        if(HasRewardAD()){
            if(rewardADType == 2)
                AdmobUtils.getInstance().showRewardAd();
            else if(rewardADType == 3)
                ApplovinUtils.getInstance().showRewardAd();
            else{
                UtilsForUnity.HideLoaddingDialog();
                UtilsForUnity.OnWaittingTaskFinished(false);
            }
        }else {
            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.OnWaittingTaskFinished(false);
        }
    }

    public boolean HasRewardAD(){
        rewardADType = -1;
        // The Admob check runs on the UI thread through a FutureTask, and get() blocks the calling
        // thread for the answer. If this is already the UI thread, runOnUiThread runs the task at
        // once and get() returns without waiting.
        Callable<Boolean> callable = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (AdmobUtils.getInstance().hasRewardAd())
                    return true;
                else
                    return false;
            }
        };

        FutureTask<Boolean> task = new FutureTask<>(callable);
        UnityPlayer.currentActivity.runOnUiThread(task);
        try {
            if(task.get()){
                rewardADType = 2;
                return true;
            }
        } catch (Exception e) {
            // A check that throws or is interrupted is logged and treated as no Admob ad, so the
            // code falls through to AppLovin.
            Log.e("Error", "Call has thrown an exception", e.getCause());
        }

        if(ApplovinUtils.getInstance().hasRewardAd()){
            rewardADType = 3;
            return true;
        }

        return false;
    }

    public void ShowBannerAD(boolean isBottom){
        AdmobUtils.getInstance().ShowBannerAD(isBottom);
    }
    public void HideBannerAD(){
        AdmobUtils.getInstance().HideBannerAD();
    }


    /**
     * The lifecycle callbacks from the dispatcher are received but take no action.
     */
    @Override
    public void onResume(){
    }

    public void onPause(){
    }

    public void onStop(){
    }

    public void onStart(){
    }

    public void onDestroy(){
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }
}
