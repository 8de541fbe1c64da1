/*
 * Error callback that prints the stack trace of any Throwable it receives and then drops it.
 */
package com.elrilix.whitelabel.viewmodel

internal object AssignedIssueViewModelUpdateIssueClosure17 : (Throwable) -> Unit {
    override fun invoke(p1: Throwable)  {
        p1.printStackTrace()
    }
}
