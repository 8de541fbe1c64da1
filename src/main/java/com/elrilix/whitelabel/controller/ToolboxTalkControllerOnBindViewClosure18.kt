/*
 * Function that prints the stack trace of any Throwable it receives.
 */
package com.elrilix.whitelabel.controller

internal object ToolboxTalkControllerOnBindViewClosure18 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
