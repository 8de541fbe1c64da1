/*
 * Singleton no-argument function that does nothing and returns Unit.
 */
package com.elrilix.whitelabel.extensions

object ControllerDialogsShowDialogPositiveOnClickListenerClosure3 : () -> Unit {
    override fun invoke() = Unit
}
