/*
 * Action that takes each Unit value and does nothing with it.
 */
package com.elrilix.whitelabel.controller

import rx.functions.Action1

internal object ToolboxTalkControllerOnBindViewClosure15 : Action1<Unit> {
    override fun call(nil : Unit) {
        //Do nothing
    }
}
