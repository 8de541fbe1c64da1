/*
 * Maps the result of putting a page's corrective actions back to that page, so the answer chain
 * continues with it.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.PagedList
import com.pushtorefresh.storio.sqlite.operations.put.PutResults
import rx.functions.Func1

internal class FetchDataManagerFetchAnswersClosure1x1x3x2(private val page: PagedList<Answer>): Func1<PutResults<CorrectiveAction>, PagedList<Answer>> {
    override fun call(r: PutResults<CorrectiveAction>?) = page
}
