/*
 * Singleton no-argument function that does nothing and returns Unit.
 */
package com.elrilix.whitelabel.extensions

object ControllerDialogsShowDialogNegativeOnClickListenerClosure : () -> Unit {
    override fun invoke() = Unit
}
