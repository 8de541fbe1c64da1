/*
 * Error callback that prints the stack trace of any Throwable it receives.
 */
package com.elrilix.whitelabel.viewmodel

internal object FormViewModelLinkFileAttachmentsClosure2: (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
