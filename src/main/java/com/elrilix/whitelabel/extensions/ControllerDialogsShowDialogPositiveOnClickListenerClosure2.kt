/*
 * Singleton no-argument function that does nothing and returns Unit.
 */
package com.elrilix.whitelabel.extensions

object ControllerDialogsShowDialogPositiveOnClickListenerClosure2 : () -> Unit {
    override fun invoke() = Unit
}
