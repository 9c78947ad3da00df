/*
 * Logs every lifecycle event of any owner it is added to as an observer, writing a Timber debug
 * line made of the event and the tag. For example, with the tag "MainScreen", the resume event
 * logs "resume MainScreen".
 */
package net.evvotec.anymeeting.janus.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import timber.log.Timber;

public final class LifecycleLogger implements LifecycleObserver {
    /**
     * Appended to each log line so that the output of different owners can be told apart.
     */
    private final String tag;

    public LifecycleLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Each method runs when the observed owner reaches the event named in its annotation.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void onCreate() {
        Timber.d("create " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        Timber.d("destroy " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
        Timber.d("pause " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        Timber.d("resume " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart() {
        Timber.d("start " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        Timber.d("stop " + this.tag);
    }
}
