/*
 * Ignores its input and saves the notes held in the shared reference as soft-deleted. Each note is
 * tied to the observation's _id and stamped dirty with the current time. After the save emits, the
 * list in the reference is cleared.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.ObservationNote
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import java.util.concurrent.atomic.AtomicReference

import rx.Observable
import rx.functions.Func1
import rx.lang.kotlin.onError

internal class ObservationViewModelOnObservationAnsweredClosure3(private val viewModel: ObservationViewModel, private val deletedNotes: AtomicReference<MutableList<ObservationNote>?>): Func1<Any?, Observable<PutResults<ObservationNote>>>
{
    override fun call(ignored: Any?): Observable<PutResults<ObservationNote>>
    {
        // get()!! throws if the reference holds null. The map sets fields on the note objects
        // themselves and hands back those same objects.
        return viewModel.dbMetadata.putListAsObservable(deletedNotes.get()!!.map {
            it.isDeleted = true
            it.answerId = viewModel.observation._id
            it.dirtyAt = System.currentTimeMillis()
            it
        })
        .onError { it.printStackTrace() }
        .doOnNext { deletedNotes.get()!!.clear() }
    }
}
