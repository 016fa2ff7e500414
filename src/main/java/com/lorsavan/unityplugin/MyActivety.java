/*
 * Hosts the Unity player and wires two services to its lifecycle. It opens the Play Billing
 * connection in onCreate and closes it in onDestroy, and both steps are skipped when the
 * disable_inapp_purchase resource flag is true. Every lifecycle callback shown, and each activity
 * result, is forwarded to the shared LifeCycleEnventsDispatcher singleton.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;
import android.os.Bundle;

import com.ixlero.game.find.the.diffrences.R;
import com.unity3d.player.UnityPlayerActivity;

public class MyActivety extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same flag is checked again in onDestroy, so the connect and disconnect calls stay
		// paired.
		if (!getResources().getBoolean(R.bool.disable_inapp_purchase)) {
			GooglePlayBillingUtils.getInstance().startBillingClientConnection();
		}
	}
	

    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LifeCycleEnventsDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		LifeCycleEnventsDispatcher.getInstance().onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LifeCycleEnventsDispatcher.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// The teardown callbacks notify the dispatcher before calling the superclass. This is the
		// reverse of onStart and onResume, so dispatcher work runs while the activity is still in
		// its earlier state.
		LifeCycleEnventsDispatcher.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		LifeCycleEnventsDispatcher.getInstance().onStop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		LifeCycleEnventsDispatcher.getInstance().onDestroy();
		if (!getResources().getBoolean(R.bool.disable_inapp_purchase)) {
			GooglePlayBillingUtils.getInstance().endBillingClientConnection();
		}
		super.onDestroy();
	}

}
