package com.lorsavan.unityplugin;

import android.content.Intent;

/**
 * Lifecycle callbacks of MyActivety, handed on by LifeCycleEnventsDispatcher.
 */
public interface LifeCycleListener {
    void onStart();

    void onStop();

    void onDestroy();

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
