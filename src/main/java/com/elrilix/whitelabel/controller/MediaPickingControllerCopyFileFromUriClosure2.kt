/*
 * A shared error handler that prints the throwable's stack trace.
 */
package com.elrilix.whitelabel.controller

internal object MediaPickingControllerCopyFileFromUriClosure2 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
