package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.DirtyStateDbModel
import rx.functions.Func1

// Stamps the model as dirty with the current time
internal object PostDataManagerMarkObjectDirtyClosure : Func1<DirtyStateDbModel, DirtyStateDbModel> {
    override fun call(model: DirtyStateDbModel): DirtyStateDbModel {
        // Any non-null dirtyAt counts as dirty; the post steps filter on it.
        model.dirtyAt = System.currentTimeMillis()
        return model
    }
}
