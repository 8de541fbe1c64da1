/*
 * Inflates a layout, binds its views and runs setup hooks tied to the host activity's identity.
 * onCreateWithActivity runs once per distinct activity, checked from onCreateView and onAttach;
 * onActivityDestroyed runs once when the controller leaves that activity, either at a detach
 * during a configuration change, at controller destroy, or later through an application-wide
 * lifecycle listener that a plain detach registers and a reattach removes.
 */
package com.elrilix.whitelabel.controller.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes

import com.bluelinelabs.conductor.rxlifecycle.RxRestoreViewOnCreateController

import conductor.butterknife.ViewBinder

abstract class ViewBindingController : RxRestoreViewOnCreateController {

    // Identity hash of the activity this controller was last created with; 0 when none.
    internal var createdActivityId: Int = 0

    private var activityDestroyedListenerRegistered = false
    /**
     * Narrows application-wide callbacks to the one activity this controller was created with; the
     * destruction of any other activity is ignored.
     */
    private val activityDestroyedListener = ActivityDestroyedListener { activity, listener ->
        if (System.identityHashCode(activity) == createdActivityId) {
            doOnActivityDestroyed(activity)
        }
    }

    constructor() : super() {}

    constructor(args: Bundle?) : super(args) {}

    @get:LayoutRes
    abstract val layoutResId: Int


    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, viewState: Bundle?): View {
        // Runs the activity hook before inflation so that whatever it sets up, such as injected
        // fields, is ready when onBindView runs.
        doOnCreateWithActivity()
        return inflater.inflate(layoutResId, container, false).also { view ->
                ViewBinder.bind(this, view)
                onBindView(view, viewState)
            }
    }

    open fun onBindView(view: View) {}

    /** Called when the view has been inflated and bound to [view]. */
    open fun onBindView(view: View, viewState: Bundle?) {
        onBindView(view)
    }

    @CallSuper
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        ViewBinder.unbind(this)
    }

    /**
     * This is the callback at which it is safe to perform the creation of
     * dependency injectors or various other things that depend on an associated Activity.
     */
    @CallSuper
    open fun onCreateWithActivity() {
        // No-op by default
    }

    private fun doOnCreateWithActivity() {
        val activityId = System.identityHashCode(activity)
        // System.identityHashCode(null) is 0, so with no activity the hook is skipped; after a
        // rotation the new activity has a different hash and the hook runs again.
        if (activityId != createdActivityId) {
            createdActivityId = activityId
            onCreateWithActivity()
        }
    }

    open fun onActivityDestroyed() {
        // No-op by default
    }

    internal fun doOnActivityDestroyed(activity: Activity?) {
        // The 0 check means repeated calls from onDetach, onDestroy and the listener fire
        // onActivityDestroyed at most once per creation.
        if (createdActivityId != 0) {
            createdActivityId = 0
            onActivityDestroyed()
        }
        unregisterActivityDestroyedListener(activity)
    }

    @CallSuper
    override fun onAttach(view: View) {
        super.onAttach(view)
        doOnCreateWithActivity()
        unregisterActivityDestroyedListener(activity)
    }

    @CallSuper
    override fun onDetach(view: View) {
        super.onDetach(view)
        // A missing activity counts as changing configurations, so teardown runs immediately
        // instead of waiting on a listener.
        val activityChangedConfigurations = activity?.isChangingConfigurations ?: true
        if (!activityChangedConfigurations) {
            registerActivityDestroyedListener()
        } else {
            doOnActivityDestroyed(activity)
        }
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        doOnActivityDestroyed(activity)
    }

    private fun registerActivityDestroyedListener() {
        if (!activityDestroyedListenerRegistered) {
            activityDestroyedListenerRegistered = true

            val applicationContext = applicationContext
            if (applicationContext is Application) {
                applicationContext.registerActivityLifecycleCallbacks(activityDestroyedListener)
            }
        }
    }

    private fun unregisterActivityDestroyedListener(activity: Activity?) {
        if (activityDestroyedListenerRegistered) {
            activityDestroyedListenerRegistered = false

            // Falls back to the activity's application context when the controller's own is
            // unavailable, so the listener can still be removed.
            var applicationContext: Context? = applicationContext
            if (applicationContext == null) {
                applicationContext = activity?.applicationContext
            }

            if (applicationContext is Application) {
                applicationContext.unregisterActivityLifecycleCallbacks(activityDestroyedListener)
            }
        }
    }

}
