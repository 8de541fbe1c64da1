/*
 * Base for use cases whose run hands its T result to an OnUseCaseResult callback.
 */
package com.elrilix.whitelabel.domain.base

abstract class BaseUseCaseWithResultCallback<T> {
    abstract fun run(callback: OnUseCaseResult<T>)
}
