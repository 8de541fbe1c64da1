/*
 * No-op handler that accepts any value, including null, and discards it.
 */
package com.elrilix.whitelabel.syncmanager

internal object PostDataManagerSubscribeIgnoringErrorsClosure: (Any?) -> Unit {
    override fun invoke(p1: Any?) {}
}
