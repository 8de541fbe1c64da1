/*
 * Base for use cases whose run returns a result of type T directly.
 */
package com.elrilix.whitelabel.domain.base

abstract class BaseUseCaseWithResult<T> {
    abstract fun run(): T
}
