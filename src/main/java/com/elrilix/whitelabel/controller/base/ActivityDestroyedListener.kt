/*
 * Lifecycle callbacks that react only to activity destruction; every other callback does nothing.
 * onActivityDestroyed passes the destroyed activity and this listener instance to the supplied
 * function, so the function has the listener at hand, for example to unregister it.
 */
package com.elrilix.whitelabel.controller.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ActivityDestroyedListener(
        val onDestroyed: (Activity, ActivityDestroyedListener) -> Unit
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityDestroyed(activity: Activity) {
        onDestroyed(activity, this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }
}
