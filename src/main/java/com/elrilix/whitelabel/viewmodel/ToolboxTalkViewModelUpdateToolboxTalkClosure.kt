/*
 * Error handler that prints the throwable's stack trace and does nothing else.
 */
package com.elrilix.whitelabel.viewmodel

internal object ToolboxTalkViewModelUpdateToolboxTalkClosure: (Throwable) -> Unit {
    override operator fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
