/*
 * Function that prints the stack trace of any error handed to it.
 */
package com.elrilix.whitelabel.controller

internal object ToolboxTalkControllerOnBindViewClosure7 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
