/*
 * Error callback that prints the stack trace of any Throwable it receives.
 */
package com.elrilix.whitelabel.viewmodel

internal object FormViewModelLinkSketchesClosure3: (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
