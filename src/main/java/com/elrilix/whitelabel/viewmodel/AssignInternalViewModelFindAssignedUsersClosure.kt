package com.elrilix.whitelabel.viewmodel

/**
 * Error callback that prints the throwable's stack trace and otherwise ignores it.
 */
internal object AssignInternalViewModelFindAssignedUsersClosure : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
