/*
 * Pages through projects changed since the given project's updatedAt, or with no date when it is
 * null, starting from the manager's page number for cls, recording each loaded page and storing
 * its results as Project.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.Project
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchProjectsClosure(
    private val manager: FetchDataManager,
    private val cls: KClass<*>
) : Func1<Project?, Observable<Project>> {
    override fun call(project: Project?): Observable<Project> {
        return manager.service.getAllPages(manager.getPageNumber(cls)) { pageNumber ->
            manager.service.getProjects(pageNumber, project?.updatedAt)
                .flatMap { page ->
                    manager.onPageLoaded(cls, pageNumber)
                    // The map returns the page itself once the write emits, so each page travels
                    // on only after its projects are stored; the outer flatMap then re-emits the
                    // input project for each item.
                    manager.db.putListAsObservable(page.results.map { Project(it) }).map { page }
                }
        }.flatMap { Observable.just(project) }
    }
}
