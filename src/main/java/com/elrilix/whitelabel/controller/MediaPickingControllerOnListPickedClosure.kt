/*
 * Error callback: prints the stack trace of the given throwable.
 */
package com.elrilix.whitelabel.controller

internal object MediaPickingControllerOnListPickedClosure : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
