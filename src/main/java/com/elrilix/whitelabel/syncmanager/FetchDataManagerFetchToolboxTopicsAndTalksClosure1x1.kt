/*
 * Builds one page of toolbox topics changed since the given topic's updatedAt, for use as a
 * per-page function: it records the loaded page for the fetcher's cls, then returns the result of
 * writing that page through the manager.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.ToolboxTopic
import rx.Observable

internal class FetchDataManagerFetchToolboxTopicsAndTalksClosure1x1(
    private val fetcher: ToolboxTopicsFetcher,
    private val topic: ToolboxTopic?
) : (Int) -> Observable<PagedList<ToolboxTopic>> {
    override fun invoke(pageNumber: Int): Observable<PagedList<ToolboxTopic>> {
        return fetcher.manager.service.getToolboxTopics(pageNumber, topic?.updatedAt)
            .flatMap { page ->
                fetcher.manager.onPageLoaded(fetcher.cls, pageNumber)
                fetcher.manager.dbWritePage(page)
            }
    }
}
