/*
 * Action that, when invoked, removes the captured sketch from the manager's posting tracker under
 * SketchTable.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.model.Sketch
import rx.functions.Action0

internal class PostDataManagerPostSketchesInlinedForEachLambda3(
        private val sketch: Sketch,
        private val manager: PostDataManager
): Action0 {
    override fun call() {
        manager.postingTracker.removePosting(sketch, SketchTable)
    }
}
