/*
 * Function that prints the stack trace of the Throwable passed to it.
 */
package com.elrilix.whitelabel.controller

internal object ToolboxTalkControllerOnBindViewClosure5 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
