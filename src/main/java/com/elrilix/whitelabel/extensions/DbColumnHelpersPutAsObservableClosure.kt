package com.elrilix.whitelabel.extensions

/**
 * Singleton error handler that prints the throwable's stack trace to standard error.
 */
object DbColumnHelpersPutAsObservableClosure : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
