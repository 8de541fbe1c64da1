/*
 * Wraps a Kotlin function as an Rx Action1, forwarding each value unchanged.
 */
package com.elrilix.whitelabel.syncmanager

import rx.functions.Action1

internal class PostDataManagerSamRxFunctionsAction1Closure0<T>(private val function: (T) -> Unit): Action1<T> {
    override fun call(t: T) = function(t)


}
