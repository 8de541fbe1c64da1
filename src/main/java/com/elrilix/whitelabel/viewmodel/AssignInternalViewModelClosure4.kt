package com.elrilix.whitelabel.viewmodel

/**
 * Error handler that prints the throwable's stack trace and does nothing else.
 */
internal object AssignInternalViewModelClosure4 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
