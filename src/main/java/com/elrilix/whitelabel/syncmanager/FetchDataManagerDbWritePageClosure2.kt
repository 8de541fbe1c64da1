/*
 * Handles any error it receives by printing its stack trace to standard error.
 */
package com.elrilix.whitelabel.syncmanager

internal  object FetchDataManagerDbWritePageClosure2 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
