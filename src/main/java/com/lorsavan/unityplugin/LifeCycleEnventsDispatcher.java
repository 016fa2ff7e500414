/*
 * Fans each lifecycle callback out to every listener, in the order the listeners were added, and
 * passes onActivityResult's arguments through unchanged. Because it is itself a LifeCycleListener,
 * the activity can call it exactly as it would call one listener. Listeners are never removed, and
 * adding the same listener twice makes it receive each callback twice.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that forwards each of MyActivety's lifecycle callbacks to every listener added.
 */
public class LifeCycleEnventsDispatcher implements LifeCycleListener {

    private static LifeCycleEnventsDispatcher instance = null;

    /**
     * Only addListener appends to this list, and each callback iterates it.
     */
    private final List<LifeCycleListener> listeners = new ArrayList<>();

    public static LifeCycleEnventsDispatcher getInstance() {
        if (instance == null) {
            instance = new LifeCycleEnventsDispatcher();
        }
        return instance;
    }

    public void addListener(LifeCycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onStart() {
        for (LifeCycleListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        for (LifeCycleListener listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (LifeCycleListener listener : listeners) {
            listener.onDestroy();
        }
    }

    @Override
    public void onPause() {
        for (LifeCycleListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onResume() {
        for (LifeCycleListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifeCycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
