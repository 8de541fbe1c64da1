/*
 * Adapts a Kotlin one-argument function to an Rx Action1, passing each value, null included,
 * straight through.
 */
package com.elrilix.whitelabel.controller

import rx.functions.Action1

internal class AssignedIssueControllerSamRxFunctionsAction1Closure0(private val function: Function1<Any?, *>) : Action1<Any> {
    override fun call(t: Any?) {
        function.invoke(t)
    }
}
