/*
 * A throwable handler whose only effect is printing the stack trace.
 */
package com.elrilix.whitelabel.controller

internal object MediaPickingControllerOnListPickedClosure3 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
