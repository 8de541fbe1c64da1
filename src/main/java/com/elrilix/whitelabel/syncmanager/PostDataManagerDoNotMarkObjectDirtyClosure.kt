package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.DirtyStateDbModel
import rx.functions.Func1

// Passes the model through without touching its dirty state
internal object PostDataManagerDoNotMarkObjectDirtyClosure : Func1<DirtyStateDbModel, DirtyStateDbModel> {
    /**
     * Returns the same instance; dirtyAt keeps whatever value it already had.
     */
    override fun call(model: DirtyStateDbModel): DirtyStateDbModel {
        return model
    }
}
