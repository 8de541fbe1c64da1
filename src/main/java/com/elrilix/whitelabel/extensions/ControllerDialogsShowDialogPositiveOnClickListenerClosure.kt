/*
 * Singleton no-argument function that does nothing and returns Unit.
 */
package com.elrilix.whitelabel.extensions

object ControllerDialogsShowDialogPositiveOnClickListenerClosure : () -> Unit {
    override fun invoke() = Unit
}
