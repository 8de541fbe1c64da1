/*
 * Does nothing with the value it receives; any argument, null included, is accepted.
 */
package com.elrilix.whitelabel.syncmanager

internal object SyncManagerSubscribeIgnoringErrorsClosure: (Any?) -> Unit {
    override fun invoke(p1: Any?){}
}
