package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.PagedList
import rx.Observable

// Loads one page of the user's answers; keeps the closure that started the fetch (its manager, cls and key)
internal abstract class AnswerPageFetcher(val parent: FetchDataManagerFetchAnswersClosure) : (Int) -> Observable<PagedList<Answer>>
