/*
 * A callback taking a throwable that prints its stack trace.
 */
package com.elrilix.whitelabel.controller

internal object MediaPickingControllerCopyFileIfNeededClosure2 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
