/*
 * RxJava Action1 that accepts nullable put results for images and discards them, acting as a no-op
 * success callback.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Image
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import rx.functions.Action1

internal object ToolboxTalkViewModelMakeAllContentVisibleClosure2 : Action1<PutResults<Image>?> {
    override fun call(results: PutResults<Image>?) {
        // Results are ignored.
    }
}
