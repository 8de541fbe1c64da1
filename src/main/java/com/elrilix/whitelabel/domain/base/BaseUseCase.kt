/*
 * Base for use cases whose run takes no input and returns nothing.
 */
package com.elrilix.whitelabel.domain.base

abstract class BaseUseCase {
    abstract fun run()
}
