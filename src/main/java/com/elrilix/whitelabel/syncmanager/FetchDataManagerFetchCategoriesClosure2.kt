/*
 * Fetches and stores custom categories only until the preference flag hasFetchedCustomCategories
 * is true. After that, it just emits Unit.
 */
package com.elrilix.whitelabel.syncmanager

import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchCategoriesClosure2(
        val manager: FetchDataManager) : Func1<Unit, Observable<Unit>> {

    override fun call(unit: Unit?): Observable<Unit> {
        val keyHasFetchedCustomCategories = "hasFetchedCustomCategories"
        // The flag is set when getAllPages emits its first value. If it errors or emits nothing,
        // the flag stays false and the next call fetches again.
        return if (!manager.sharedPrefs.getBoolean(keyHasFetchedCustomCategories, false)) {
            manager.service.getAllPages { pageNumber ->
                manager.service.getCustomCategories(pageNumber)
                        .flatMap { manager.dbWritePage(it) }
            }
                    .doOnNext { manager.sharedPrefs.edit().putBoolean(keyHasFetchedCustomCategories, true).apply() }
        } else {
            // When the flag is set, a single Unit is emitted so that a chain built on this step
            // continues.
            Observable.just(Unit)
        }
    }
}
