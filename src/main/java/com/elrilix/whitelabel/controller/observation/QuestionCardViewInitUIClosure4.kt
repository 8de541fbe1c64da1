/*
 * Error handler that prints the throwable's stack trace and otherwise swallows it.
 */
package com.elrilix.whitelabel.controller.observation

internal object QuestionCardViewInitUIClosure4 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
    }
}
