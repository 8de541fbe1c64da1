/*
 * Given an optional topic cursor, returns an observable that fetches every page through the
 * manager's service, starting at the page number the manager gives for cls.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ToolboxTopic
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchToolboxTopicsAndTalksClosure(
    override val manager: FetchDataManager,
    override val cls: KClass<*>) : Func1<ToolboxTopic?, Observable<Unit>>, ToolboxTopicsFetcher {
    /**
     * The per-page builder gets both this closure and the cursor, which may be null.
     */
    override fun call(cursor: ToolboxTopic?): Observable<Unit> =
        manager.service.getAllPages(manager.getPageNumber(cls),
            FetchDataManagerFetchToolboxTopicsAndTalksClosure1x1(this, cursor))
}
