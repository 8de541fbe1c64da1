/*
 * Adapts a Kotlin function to an Rx Action1 that passes each item straight through.
 */
package com.elrilix.whitelabel.syncmanager

import rx.functions.Action1

internal class SyncManagerSamRxFunctionsAction1Closure0<T>(private val function: (T) -> Unit): Action1<T> {
    override fun call(p0: T) = function(p0)
}
