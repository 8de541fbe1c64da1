/*
 * Error handler that only prints the throwable's stack trace to standard error.
 */
package com.elrilix.whitelabel.viewmodel

internal object AssignExternalViewModelGetLocalExternalContactsClosure : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
