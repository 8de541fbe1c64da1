/*
 * An error callback that writes the throwable's stack trace out.
 */
package com.elrilix.whitelabel.controller

internal object MediaPickingControllerOnPickedClosure3 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
