/*
 * Keeps a source list, a search string and a refresh signal, and combines them in onViewCreate
 * into listData. listData emits the source items that pass both searchFilter and additionalFilter,
 * and it completes when the view is destroyed.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.util.CombinePair3
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable

import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.Subject

abstract class FilterableListViewModel<T>(bundle: JvmBundle): ViewModel(bundle) {
    /**
     * This is unset until onViewCreate runs, so reading it before then throws.
     */
    lateinit var listData: Observable<List<T>>
    val unfilteredListData: Variable<List<T>> = Variable(mutableListOf())
    val search: Variable<String> = Variable("")
    protected open val additionalFilter: (T) -> Boolean = { true }
    /**
     * It is seeded with null so that combineLatest can emit at once. Emitting on it reapplies
     * additionalFilter to the current list.
     */
    protected val additionalFilterUpdated: Subject<Void, Void> = BehaviorSubject.create<Void>(null as Void?)

    protected abstract val searchFilter: (T, String) -> Boolean

    open val searchPlaceholder = "Search"

    override fun onViewCreate() {
        super.onViewCreate()
        listData = Observable.combineLatest(unfilteredListData.asObservable(), search.asObservable(), additionalFilterUpdated.asObservable(), CombinePair3())
                .asObservable()
                .takeUntil(viewDestroyedSubject)
                .map { pair -> pair.first.filter { searchFilter.invoke(it, pair.second) } }
                .map { list -> list.filter { additionalFilter.invoke(it) } }
    }
}
