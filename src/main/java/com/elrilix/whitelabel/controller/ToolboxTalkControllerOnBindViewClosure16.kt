/*
 * Error action that takes a Throwable and ignores it, doing nothing.
 */
package com.elrilix.whitelabel.controller

import rx.functions.Action1

internal object ToolboxTalkControllerOnBindViewClosure16 : Action1<Throwable> {
    override fun call(throwable: Throwable) {}
}
