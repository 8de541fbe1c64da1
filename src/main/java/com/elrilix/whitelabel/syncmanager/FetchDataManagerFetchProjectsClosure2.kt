/*
 * Pages through app projects changed since the given project's appProjectUpdatedAt, or with no
 * date when it is null, and writes each page's results, converted to Project, to the database,
 * with no start page or page bookkeeping.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.Project
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchProjectsClosure2(
    private val manager: FetchDataManager
) : Func1<Project?, Observable<Unit>> {

    override fun call(project: Project?): Observable<Unit> {
        return manager.service.getAllPages { pageNumber ->
            manager.service.getAppProjects(pageNumber, project?.appProjectUpdatedAt)
                .flatMap { page ->
                    manager.db.putListAsObservable(page.results.map { Project(it) }).map { page }
                }
        }
    }
}
