/*
 * Action that unsubscribes the CompositeSubscription it was built with, ending every subscription
 * it holds.
 */
package com.elrilix.whitelabel.controller

import rx.functions.Action0
import rx.subscriptions.CompositeSubscription

internal class ToolboxTalkControllerOnBindViewClosure17(private val compositeSubscription: CompositeSubscription) : Action0 {
    override fun call() {
        compositeSubscription.unsubscribe()
    }
}
