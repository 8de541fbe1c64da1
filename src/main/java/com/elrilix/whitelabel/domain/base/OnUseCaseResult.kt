/*
 * Callback taken by BaseUseCaseWithResultCallback.run to receive the T output when work finishes.
 */
package com.elrilix.whitelabel.domain.base

interface OnUseCaseResult<T> {
    fun onFinished(output: T)
}
