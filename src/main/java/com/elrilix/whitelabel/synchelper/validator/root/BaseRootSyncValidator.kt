/*
 * Works through queued root synchronization records one at a time, loads each root with its
 * children, and decides whether the root is still pending, newly synchronized or settled enough to
 * be collapsed. syncStatus copies rootQueue into rootList and starts the chain. Each asynchronous
 * load calls takeNextRoot on success or error, so roots run strictly in sequence and
 * commandCallback.onFinish fires once the list is used up. Subclasses supply the root lookup, the
 * type, the database write and the server post, while rootQueue carries roots from one pass to the
 * next.
 */
package com.elrilix.whitelabel.synchelper.validator.root

import android.util.Log
import com.elrilix.whitelabel.model.SynchronizedDbModel
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.validator.RootSyncValidator
import rx.lang.kotlin.onError

abstract class BaseRootSyncValidator<T : SynchronizedDbModel>(open var rootSyncValidator : RootSyncValidator){

    companion object {
        const val KEY_TAG = "BaseRootSV"
    }

    private fun log(text: String){
        Log.d(KEY_TAG, text)
    }

    /**
     * Index into rootList of the next root to process; syncStatus and stop reset it to 0.
     */
    private var rootPosition: Int = 0
    /**
     * Roots still needing attention across passes. Entries are matched by type and localId, not by
     * equality.
     */
    private val rootQueue: MutableList<Synchronization> = ArrayList()
    /**
     * Fixed snapshot for the current pass, so queue edits made during validation do not change
     * what this pass visits.
     */
    private val rootList: MutableList<Synchronization> = ArrayList()

    /**
     * If a load is still in flight, its callback later finds rootList empty and reports onFinish.
     */
    fun stop(){
        rootQueue.clear()
        rootList.clear()
        rootPosition = 0
        log("BaseRootSyncValidator stop rootQueue:${rootQueue.size} rootList:${rootList.size}")
    }

    internal fun syncStatus() {
        rootPosition = 0
        rootList.clear()
        rootList.addAll(rootQueue)
        takeNextRoot()
    }

    private fun addRootQueueElement(item: Synchronization){
        log("addRootQueueElement")
        rootQueue.add(item)
    }

    private fun removeRootQueueElement(item: Synchronization){
        log("removeRootQueueElement")
        rootQueue.remove(item)
    }

    private fun removeRootQueueElementIfExist(item: Synchronization) {
        // Removes the queued instance found by type and localId, so this works even when item is a
        // different object for the same root.
        getItem(item)?.let { removeRootQueueElement(it) }
    }

    private fun getItem(item: Synchronization): Synchronization? {
        return rootQueue.firstOrNull { it.type == item.type && it.localId == item.localId }
    }

    /**
     * Check whether supplied synchronization item exist in rootQueue or not.
     * If it is not exist, then add it to rootQueue
     *
     * @param item - synchronization item for checking
     */
    private fun addRootQueueElementIfNotExist(item: Synchronization){
        log("addRootQueueElementIfNotExist")
        item.takeIf { getItem(it)==null }?.let {
            addRootQueueElement(it)
        }
    }

    private fun takeNextRoot(){
        // An empty list finishes at once. With two roots, the calls at positions 0 and 1 process
        // them and the third call reports onFinish.
        if(rootPosition >= rootList.size){
            rootSyncValidator.commandCallback.onFinish()
        }else{
            val synchronization = rootList[rootPosition]
            rootPosition++
            checkSingleRootSynchronization(synchronization)
        }
    }

    private fun checkSingleRootSynchronization(root: Synchronization){
        log("checkSingleRootSynchronization: $root")
        val dbRoot = getRoot(root.localId, root.externalId)
        // There is no local record for this root, so it is skipped to keep the chain moving.
        if (dbRoot == null) {
            takeNextRoot()
        } else {
            log("rootSyncValidator.dbScanHelper.loadRootWithChildItems")
            rootSyncValidator.dbScanHelper.loadRootWithChildItems(dbRoot)
                    .onError { it.printStackTrace() }
                    .subscribe({ items ->
                        this.validateRootStatus(dbRoot, items)
                        // continue with next root
                        takeNextRoot()
                    }, {this.onRootSubscribeError(it)})
        }
    }

    /**
     * Stores the root as settled, drops it and its children from the graph, and dequeues it so
     * later passes skip it.
     */
    fun removeParent(root: Synchronization){
        log("removeParent: $root")
        markRootDeleted(root)
        rootSyncValidator.graphScanHelper.collapseRootItemWithChilds(root)
        removeRootQueueElementIfExist(root)
    }

    fun validateRootStatus(dbItem: T, items: List<Synchronization> ){
        // Children are the items whose type differs from this validator's, and the root is the
        // first item of the matching type.
        val leafs = items.filter { it.type != getSynchronizationType() }
        val hasLeafs = leafs.isNotEmpty()
        val hasUnSyncLeafs = hasLeafs && leafs.any{ it.isDirty() }
        val localRoot = items.firstOrNull { it.type == getSynchronizationType() }
        // If no root record was loaded, nothing is changed and the root is not queued again.
        if (localRoot == null) {
            log("validateRootStatus error Case")
            for(item in items){
                log("item: $item")
            }
            return
        }

        val dbRoot = getSynchronizationRoot(localRoot.localId, localRoot.externalId, localRoot.type)
        // A root with no stored record counts as unsynchronized, as does one with a pending
        // dirtyAt; the item counts as unsynchronized when it is dirty or has no server id.
        val hasUnSyncRoot = dbRoot == null || dbRoot.dirtyAt != null
        val hasUnSyncItem = dbItem.dirtyAt != null || dbItem.id == null
        val hasUnSyncItems = hasUnSyncLeafs || hasUnSyncItem || hasUnSyncRoot
        val tempItem = dbItem.temporary
        // Dirty leaves are left out here and recorded separately in hasUnSynchronizedLeafs, so a
        // root can count as synchronized while its leaves are not.
        val isDataSynchronizedWithServer = !hasUnSyncRoot && !hasUnSyncItem

        log("dbItem: $dbItem")
        log("localRoot: $localRoot")
        log("dbRoot: $dbRoot")
        log("hasLeafs: $hasLeafs")
        log("hasUnSyncItems: $hasUnSyncItems")
        log("hasUnSyncLeafs: $hasUnSyncLeafs")
        for (leaf in leafs.filter { it.isDirty() }) {
            log("hasDirty leaf: ${leaf.toShortString()}")
        }

        localRoot.isDataSynchronizedWithServer = isDataSynchronizedWithServer
        localRoot.hasUnSynchronizedLeafs = hasUnSyncLeafs
        localRoot.dirtyAt = dbRoot?.dirtyAt

        rootSyncValidator.graphScanHelper.addAll(items)

        // Temporary items stop here without being queued or posted, and their stored root is saved
        // as unsynchronized with no dirty time.
        if (tempItem) {
            markRootTemporary(dbRoot)
            return
        }

        addRootQueueElementIfNotExist(localRoot)
        // set the missing external id on the db root
        if (dbRoot != null && dbItem.id != null && dbRoot.externalId == null) {
            setRootExternalId(dbRoot, dbItem.id!!)
        }

        // For example, a clean item with id 5 whose stored root has a null dirtyAt and clean
        // leaves takes synchronizedTree, while one dirty leaf sends it to unSynchronizedTree.
        if (hasUnSyncItems) {
            unSynchronizedTree(dbRoot, localRoot)
        } else {
            synchronizedTree(dbRoot, localRoot, dbItem)
        }

    }

    private fun unSynchronizedTree(dbRoot: Synchronization?, localRoot: Synchronization) {
        log("step 1")
        if(dbRoot==null){
            log("step 1a")
            createRoot(localRoot, false)
        }else{
            log("step 1b")
            // Only a change from synchronized to unsynchronized is saved and posted, so a root
            // that is already unsynchronized is not posted again.
            if(dbRoot.isDataSynchronizedWithServer){
                log("step 1b1")
                markRootUnSynchronized(dbRoot)
            }else{
                log("step 1b2")
            }
        }
    }

    private fun synchronizedTree(dbRoot: Synchronization?, localRoot: Synchronization, dbItem :T) {
        log("step 2")
        if(dbRoot==null){
            log("step 2a")
            createRoot(localRoot, true)
        }else{
            log("step 2b isSynchedWithServer: ${dbRoot.isDataSynchronizedWithServer} dirtyAt: ${dbRoot.dirtyAt}")
            // This is reached only when the stored root exists with a null dirtyAt, so
            // isDataSynchronizedWithServer decides: true collapses the root and drops it from the
            // queue, and false marks it synchronized and posts it.
            if(dbRoot.isDataSynchronizedWithServer && dbRoot.dirtyAt==null){
                log("step 2b1")
                dbItem.synchronised = true
                putDbRoot(dbItem)
                rootSyncValidator.graphScanHelper.collapseRootItemWithChilds(dbRoot)
                log("collapseRootItemWithChilds")
                removeRootQueueElementIfExist(localRoot)
            }else{
                log("step 2b2")
                if(!dbRoot.isDataSynchronizedWithServer){
                    log("step 2b2a")
                    markRootSynchronized(dbRoot)
                }else{
                    log("step 2b2b")
                }
            }
        }
    }

    private fun markRootTemporary(dbRoot: Synchronization?) {
        log("markRootTemporary")
        dbRoot?.let {
            it.isDataSynchronizedWithServer = false
            it.dirtyAt = null
            rootSyncValidator.dbScanHelper.saveToRoots(it)
        }
    }

    private fun markRootDeleted(dbRoot: Synchronization?) {
        log("markRootDeleted")
        dbRoot?.let {
            // A removed root is stored as synchronized with no dirty time, so it no longer counts
            // as pending.
            it.isDataSynchronizedWithServer = true
            it.dirtyAt = null
            rootSyncValidator.dbScanHelper.saveToRoots(it)
        }
    }

    private fun setRootExternalId(root: Synchronization, externalId:Long){
        root.externalId = externalId
        rootSyncValidator.dbScanHelper.saveToRoots(root)
    }

    private fun createRoot(root: Synchronization, isSynch:Boolean){
        log("createRoot")
        // A new root gets the current time as dirtyAt even when isSynch is true, and it is posted
        // only if it already has both _id and externalId.
        root.dirtyAt = System.currentTimeMillis()
        root.isDataSynchronizedWithServer = isSynch
        rootSyncValidator.dbScanHelper.saveToRoots(root)
        postRootToServer(root)
    }

    private fun markRootUnSynchronized(root: Synchronization){
        log("markRootUnSynchronized")
        root.dirtyAt = System.currentTimeMillis()
        root.isDataSynchronizedWithServer = false
        rootSyncValidator.dbScanHelper.saveToRoots(root)
        postRootToServer(root)
    }

    private fun markRootSynchronized(root: Synchronization){
        log("markRootSynchronized")
        // dirtyAt is left unchanged here.
        root.isDataSynchronizedWithServer = true
        rootSyncValidator.dbScanHelper.saveToRoots(root)
        postRootToServer(root)
    }

    private fun getSynchronizationRoot(id: Long?, externalId: Long?, type: SynchronizationType): Synchronization? {
        // A null local id gives null, which validateRootStatus treats as a missing root and so
        // creates one.
        return id?.let { rootSyncValidator.dbScanHelper.getFromRoots(it, externalId, type) }
    }

    private fun postRootToServer(item: Synchronization){
        // Roots lacking a local _id or an externalId are saved but not sent.
        item.takeIf { it._id != null && it.externalId != null }?.let {
            postRootToServer(listOf(it))
        }
    }

    /**
     * A failed load is logged and the walk continues, so one bad root neither stops the pass nor
     * prevents onFinish.
     */
    private fun onRootSubscribeError(throwable: Throwable){
        Log.e(KEY_TAG, "Error occurred during processing root", throwable)
        throwable.printStackTrace()
        // continue with next root
        takeNextRoot()
    }


    /**
     * Returning null makes the current root be skipped.
     */
    abstract fun getRoot(localId: Long?, externalId: Long?):T?

    abstract fun getSynchronizationType():SynchronizationType

    abstract fun postRootToServer(items: List<Synchronization>)

    abstract fun putDbRoot(item : T)

}
