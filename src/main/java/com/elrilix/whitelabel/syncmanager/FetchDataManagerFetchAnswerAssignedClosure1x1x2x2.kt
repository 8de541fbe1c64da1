/*
 * Discards the result of writing notes and returns the answer page held since construction, so an
 * Rx chain moves from a note write back to that page.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.PagedList
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import rx.functions.Func1

internal class FetchDataManagerFetchAnswerAssignedClosure1x1x2x2(private val page : PagedList<Answer>) : Func1<PutResults<Note>, PagedList<Answer>> {
    override fun call(t: PutResults<Note>?): PagedList<Answer> {
        return page
    }

}
