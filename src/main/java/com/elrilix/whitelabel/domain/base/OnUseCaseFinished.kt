/*
 * Callback with no value, taken by BaseUseCaseWithCallback.run to signal that work has finished.
 */
package com.elrilix.whitelabel.domain.base

interface OnUseCaseFinished {
    fun onFinished()
}
