package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.syncmanager.postingtracker.PostTrack
import rx.functions.Func1

// Keeps models matching the predicate; for the rest, drops their posting track from the set
internal class PostDataManagerFilterOrRemoveClosure2<T : DbModel>(private val predicate: (T) -> Boolean,
                                                                 private val from: MutableSet<PostTrack>)
    : Func1<T, Boolean> {
    override fun call(model: T): Boolean {
        val keep = predicate(model)
        if (!keep) {
            // A model with no local _id matches no track, so nothing is removed; only the first
            // track with that localId is dropped.
            from.firstOrNull { model._id != null && it.localId == model._id!! }
                    ?.let { from.remove(it) }
        }
        return keep
    }
}
