/*
 * Maps the result of putting a page's photos back to that page, so the answer chain continues with
 * the page.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.PagedList
import com.pushtorefresh.storio.sqlite.operations.put.PutResults
import rx.functions.Func1

internal class FetchDataManagerFetchAnswersClosure1x1x4x2(private val page: PagedList<Answer>): Func1<PutResults<Image>, PagedList<Answer>> {
    override fun call(r: PutResults<Image>?) = page
}
