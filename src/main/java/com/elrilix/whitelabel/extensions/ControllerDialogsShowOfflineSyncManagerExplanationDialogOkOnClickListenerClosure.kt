/*
 * Singleton no-argument function that does nothing and returns Unit.
 */
package com.elrilix.whitelabel.extensions

object ControllerDialogsShowOfflineSyncManagerExplanationDialogOkOnClickListenerClosure : () -> Unit{
    override fun invoke() = Unit
}
