/*
 * Base for use cases whose run is a suspend function returning T, so it is callable only from
 * coroutines.
 */
package com.elrilix.whitelabel.domain.base

abstract class BaseUseCaseWithResultSuspend<T> {
    abstract suspend fun run(): T
}
