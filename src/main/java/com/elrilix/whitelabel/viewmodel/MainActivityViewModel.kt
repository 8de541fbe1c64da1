/*
 * Holds the main screen's state: after Dagger injection it exposes the account's logout stream and
 * login flag, and binds allDataIsSynched to the sync helper's root sync graph. That subscription
 * and any coroutines started in scope live until onDestroy, while each onResume asks the sync
 * manager to fetch data again.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.LogOutReason
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.synchelper.util.Roots

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren

import rx.Observable
import rx.lang.kotlin.PublishSubject
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

class MainActivityViewModel {

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var dbMetadata: DbMetadataHelper

    @Inject
    lateinit var syncManager: SyncManager

    val allDataIsSynched = Variable(true)

    val instanceDestroyedSubject: PublishSubject<Unit> = PublishSubject()

    val scope = CoroutineScope(Dispatchers.Main.immediate)

    val logoutListener: Observable<LogOutReason>

    val isUserLoggedIn: Boolean
        get() = accountManager.hasUser

    /**
     * Entries whose type is not in Roots.roots are ignored, so an empty list, or one holding only
     * unsynchronized non-root entries, yields true; graph updates the binding cannot keep up with
     * are dropped.
     */
    init {
        // Injection must come first, because the lateinit fields read on the following lines would
        // throw while still unset.
        DaggerService.appComponent.inject(this)
        logoutListener = accountManager.logoutListener
        // True when no root synchronization is still pending
        syncManager.syncHelper.rootSyncGraph
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .subscribeOn(Schedulers.io())
                .map { list -> list.filter { !it.isSynchronized && Roots.roots.contains(it.type) }.isEmpty() }
                .bindTo(allDataIsSynched)

    }

    fun onResume() {
        syncManager.fetchData()
    }

    fun onDestroy() {
        // Emitting before completing is what makes takeUntil end the sync graph subscription.
        instanceDestroyedSubject.onNext(Unit)
        instanceDestroyedSubject.onCompleted()
        scope.coroutineContext.cancelChildren()
    }
}
