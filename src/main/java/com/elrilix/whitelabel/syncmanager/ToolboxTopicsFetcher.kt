package com.elrilix.whitelabel.syncmanager

import kotlin.reflect.KClass

// The toolbox topics fetch as seen by its page loader: the manager that stores the pages and the fetched class
internal interface ToolboxTopicsFetcher {
    val manager: FetchDataManager
    /**
     * Star-projected so one fetcher type serves any model class.
     */
    val cls: KClass<*>
}
