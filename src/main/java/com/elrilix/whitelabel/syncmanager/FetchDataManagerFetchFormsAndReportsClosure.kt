/*
 * Fetches forms page by page, starting from the manager's page number for cls, and appends each
 * page's results to the caller-supplied listOfForms instead of writing them to the database.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Form
import rx.Observable
import rx.functions.Func1
import kotlin.reflect.KClass

internal class FetchDataManagerFetchFormsAndReportsClosure(
    private val manager: FetchDataManager,
    private val cls: KClass<*>,
    private val listOfForms: MutableList<Form>
) : Func1<Form, Observable<Unit>> {

    override fun call(newestForm: Form?): Observable<Unit> {
        return manager.service.getAllPages(
            manager.getPageNumber(cls),
            { pageNumber: Int ->
                // Loaded forms are collected into listOfForms for later processing
                manager.service.getForms(pageNumber, newestForm?.updatedAt)
                    .doOnNext { page ->
                        manager.onPageLoaded(cls, pageNumber)
                        // Runs for each emitted page after onPageLoaded, so forms build up in the
                        // order their pages arrive.
                        listOfForms.addAll(page.results)
                    }
            }
        )
    }
}
