/*
 * Prints the stack trace of any throwable passed to it.
 */
package com.elrilix.whitelabel.controller

internal object MediaPickingControllerOnPickedClosure : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
