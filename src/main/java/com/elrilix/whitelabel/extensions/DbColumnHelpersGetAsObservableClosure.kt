package com.elrilix.whitelabel.extensions

/**
 * Singleton error handler that prints the throwable's stack trace to standard error.
 */
object DbColumnHelpersGetAsObservableClosure : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
