/*
 * Singleton no-argument function that does nothing and returns Unit.
 */
package com.elrilix.whitelabel.extensions

object ControllerDialogsShowCustomDialogWithAutoDismissingPositiveOnClickListenerClosure : () -> Unit {
    override fun invoke() = Unit
}
