/*
 * Base for use cases whose run receives an OnUseCaseFinished callback to signal completion.
 */
package com.elrilix.whitelabel.domain.base

abstract class BaseUseCaseWithCallback {
    abstract fun run(callback: OnUseCaseFinished)
}
