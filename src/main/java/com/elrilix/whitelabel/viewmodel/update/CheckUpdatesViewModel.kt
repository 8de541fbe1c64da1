/*
 * When the view is created, asks the network service for update information, but only while the
 * sync manager reports a connection, and publishes the answer through updates on the main thread.
 * It also copies the signed-in user's id into the database metadata helper. The injected fields
 * must be set before onViewCreate runs.
 */
package com.elrilix.whitelabel.viewmodel.update

import android.util.Log
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.model.UpdateInformation
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.viewmodel.ViewModel

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

abstract class CheckUpdatesViewModel(bundle: JvmBundle) : ViewModel(bundle) {

    val updates = Variable(UpdateInformation())
    @Inject lateinit var service: NetworkService
    @Inject lateinit var dbMetadata: DbMetadataHelper
    @Inject lateinit var syncManager: SyncManager

    override fun onViewCreate() {
        super.onViewCreate()
        if (syncManager.connected.value) {
            // An exception from the request is replaced by UpdateInformation(false), so
            // subscribers still receive a value. The request itself runs on an IO thread.
            service.checkForUpdate()
                    .onExceptionResumeNext(Observable.just(UpdateInformation(false)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onError { Log.d("CheckUpdatesViewModel", "onError: $it") }
                    .subscribe { updates.value = it }
        }
        if (syncManager.accountManager.user != null) {
            dbMetadata.userId = syncManager.accountManager.user!!.id
        }
    }
}
