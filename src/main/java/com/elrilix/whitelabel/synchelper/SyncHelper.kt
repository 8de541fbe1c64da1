/*
 * Ties one DBScanHelper, a GraphScanHelper and a RootSyncValidatorFacade to the same StorIOSQLite
 * database and exposes them as an ISyncHelper. init hands the SyncManager to the validator and
 * records the user id. Dirty roots from fetchData and updateRootObject are converted to
 * Synchronization entries and validated. Removals take an entry out of both the graph and the
 * validator, and graph reads pass straight through to the graph helper.
 */
package com.elrilix.whitelabel.synchelper

import android.util.Log
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.SynchronizedDbModel
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.graph.GraphScanHelper
import com.elrilix.whitelabel.synchelper.graph.IGraphScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.util.Roots
import com.elrilix.whitelabel.synchelper.util.convertRootTo
import com.elrilix.whitelabel.synchelper.validator.IRootSyncValidator
import com.elrilix.whitelabel.synchelper.validator.queue.RootSyncValidatorFacade
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable
import javax.inject.Inject

class SyncHelper(val db: StorIOSQLite): ISyncHelper {

    @Inject lateinit var syncManager: SyncManager

    companion object {
        const val KEY_TAG = "SyncHelper"
        const val KEY_ROOT = "SyncHelperRoot"
        /**
         * Shared by all instances through the companion object. It is set from the account user in
         * init, which gives null when there is no user, or set by updateUserId.
         */
        var currentUserId: Long? = 0L
    }

    /**
     * Becomes true only when the first load emits, inside the subscriber; after that fetchData
     * returns at once.
     */
    private var hasInitialFetch = false

    /**
     * Initialisation order matters: the graph helper and the validator read dbScanHelper, and the
     * validator also reads graphHelper, so these fields must stay in this order.
     */
    var dbScanHelper: IDBScanHelper = DBScanHelper(db)
    private var graphHelper: IGraphScanHelper = GraphScanHelper(db, dbScanHelper)
    private var rootSyncValidator: IRootSyncValidator = RootSyncValidatorFacade(dbScanHelper, graphHelper)

    override fun init(syncManager: SyncManager) {
        this.syncManager = syncManager
        rootSyncValidator.setSyncManager(syncManager)

        val user = syncManager.accountManager.user
        currentUserId = user?.id
    }

    override fun updateUserId(userId: Long){
        currentUserId = userId
    }

    override fun stop() {
        rootSyncValidator.stop()
        graphHelper.stop()
    }

    override fun fetchData(){
        if(hasInitialFetch) {
            return
        }

        dbScanHelper.loadDirtyDataWithParents()
                .subscribe {

                    Log.d(KEY_TAG, "fetch initial data object <- $it")

                    // Read all unsynced roots
                    hasInitialFetch = true
                    // Of the dirty records loaded with their parents, only types listed in
                    // Roots.roots are validated, one by one.
                    it.filter { Roots.roots.contains(it.type) }
                            .forEach { rootSyncValidator.validateParentStatus(it) }

                }
    }

    override fun removeRootObject(obj: DirtyStateDbModel) {
        if(obj is SynchronizedDbModel) {
            Log.d(KEY_ROOT, "removeRootObject <- ${obj._id} sync: ${obj.synchronised}")
        }

        // A null conversion skips both steps; otherwise the entry leaves the graph before the
        // validator drops it.
        obj.convertRootTo(dbScanHelper)?.let {
            graphHelper.remove(it)
            rootSyncValidator.removeParent(it)
        }

    }

    override fun updateRootObject(obj: DirtyStateDbModel) {
        if(obj is SynchronizedDbModel) {
            Log.d(KEY_ROOT, "updateRootObject <- ${obj._id} sync: ${obj.synchronised}")
        }

        Log.d(KEY_TAG, "try to update root object <- $obj")

        obj.convertRootTo(dbScanHelper)?.apply {
            rootSyncValidator.validateParentStatus(this)
        }

    }

    override val rootSyncGraph: Observable<List<Synchronization>>
        get() = graphHelper.rootGraphAsObservable

    override val rootGraph: List<Synchronization>
        get() = graphHelper.rootGraph

    override fun getRootVariable(): Variable<List<Synchronization>> {
        return graphHelper.graph
    }

    override fun restartTimers() {
        rootSyncValidator.restart()
    }

}
