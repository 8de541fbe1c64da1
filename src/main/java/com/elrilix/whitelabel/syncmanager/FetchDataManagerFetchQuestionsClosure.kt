/*
 * Pages through questions updated since the given question's time, passing my through as a filter,
 * and gathers each page's results into the caller's questions list instead of writing them to the
 * database.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Question
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchQuestionsClosure(
    private val manager: FetchDataManager,
    private val cls: KClass<*>,
    private val my: Boolean?,
    private val questions: MutableList<Question>
) : Func1<Question?, Observable<Unit>> {
    override fun call(question: Question?): Observable<Unit> {
        // Paging starts from the page number the manager returns for cls.
        return manager.service.getAllPages(manager.getPageNumber(cls)) { pageNumber ->
            manager.service.getQuestions(pageNumber, question?.updatedAt, my)
                .doOnNext {
                    manager.onPageLoaded(cls, pageNumber)
                    // The list is shared with the caller and grows in place across pages, so it
                    // holds every fetched question once the stream completes.
                    questions.addAll(it.results)
                }
        }
    }
}
