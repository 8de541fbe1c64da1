/*
 * Keeps an in-memory set of Synchronization records, links each one to its owner and to the
 * records it owns as SyncGraph nodes, and publishes a filtered list of root records for observers.
 * add and addAll grow or update the flat items list and the node list together, while remove and
 * collapseRootItemWithChilds shrink them. Each new items value feeds the stream built in init.
 * That stream keeps only root types, validates them against the database on an io thread, and
 * republishes on the main thread when the result differs from the last one. stop clears all state.
 */
package com.elrilix.whitelabel.synchelper.graph

import android.util.Log
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.domain.sync.AnswerSynchronizationValidatorUseCase
import com.elrilix.whitelabel.domain.sync.ObservationSynchronizationValidatorUseCase
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.model.SyncGraph
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.util.Roots
import com.elrilix.whitelabel.synchelper.util.convertRootTo
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import java.util.Collections
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

class GraphScanHelper constructor(
        val db: StorIOSQLite,
        private val dbScanHelper: IDBScanHelper
) : IGraphScanHelper {
    /**
     * The live items holder itself is returned, so callers can observe the flat list or assign a
     * new one directly.
     */
    override val graph: Variable<List<Synchronization>>
        get() = items

    override val rootGraph: List<Synchronization>
        get() = rootItems.value

    override val rootGraphAsObservable: Observable<List<Synchronization>>
        get() = rootItems.asObservable()

    private var items: Variable<List<Synchronization>> = Variable(
            Collections.synchronizedList(listOf<Synchronization>())
    )

    /**
     * Holds one node per entry of items; add and removeItem change both lists together so they
     * stay in step.
     */
    private var graphNodes = Collections.synchronizedList(mutableListOf<SyncGraph>())
    /**
     * Copies of the last published roots, read and written only in the main-thread subscriber,
     * used to skip republishing an unchanged result.
     */
    private val previousRootItems = mutableListOf<Synchronization>()
    private var rootItems = Variable<List<Synchronization>>(Collections.synchronizedList(listOf<Synchronization>()))

    /**
     * Resets all four stores; the init stream stays subscribed, so later add calls start again
     * from an empty graph.
     */
    override fun stop() {
        items.value = Collections.synchronizedList(listOf<Synchronization>())
        graphNodes.clear()
        previousRootItems.clear()
        rootItems.value = Collections.synchronizedList(listOf<Synchronization>())
    }

    /**
     * The stream is wired once per instance; the flatMap reads the current items.value rather than
     * the emitted list and keeps only types listed in Roots.roots.
     */
    init {
        items.asObservable()
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .flatMap {
                    Observable.just(items.value.filter { it.type in Roots.roots })
                }
                .onError {
                    it.printStackTrace()
                }
                .observeOn(Schedulers.io())
                .map {
                    transformItems(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Roots are only republished when their hashes differ from the last published set
                            val hasChanged = it.map { it.hashCode() }.toTypedArray().contentDeepEquals(
                                    previousRootItems.map { it.hashCode() }.toTypedArray()
                            ).not()

                            // Example: roots hashing to [5, 9] against stored copies hashing to
                            // [5, 9] give hasChanged false and nothing is published; any
                            // difference in order, count or a single hash publishes the new list.
                            if (hasChanged) {
                                rootItems.value = it
                                previousRootItems.clear()
                                it.forEach {
                                    // Copies are stored because add updates matching items in
                                    // place, and keeping the same objects would let their hashes
                                    // follow the new values and hide the change on the next
                                    // comparison.
                                    it.copy().apply {
                                        previousRootItems.add(this)
                                        Log.d(KEY_TAG, "add to previous: ${hashCode()}")
                                    }
                                }
                                Log.d(KEY_TAG, "hasChanges detected update roots: $hasChanged rootItems: $rootItems")
                            }
                        },
                        this::onItemSubscribeError
                )
    }

    /**
     * Without a current user id the roots pass through unvalidated. Lessons stay unless their
     * stored row is marked deleted. Answers and observations are replaced by the record that
     * convertRootTo returns and merged into it. Other types pass unchanged.
     */
    private fun transformItems(items: List<Synchronization>): List<Synchronization> {
        val currentUserId = SyncHelper.currentUserId ?: return items

        return items.fold(mutableListOf()) { array, item ->
            when (item.type) {
                SynchronizationType.LESSON -> {

                    val hasLesson = isLessonNotDeleted(item.localId, item.externalId)
                    if (hasLesson) {
                        array.add(item)
                    }
                }
                SynchronizationType.ANSWER -> {
                    val result = AnswerSynchronizationValidatorUseCase(
                            item, db, currentUserId
                    ).run()

                    // An answer whose validator gives a first value is folded into its converted
                    // root; with only a second value the answer itself is kept; with neither, or a
                    // null result, it is dropped.
                    if (result?.first != null) {
                        val syncResult = result.first!!.convertRootTo(dbScanHelper)

                        if (syncResult != null) {
                            validateObservationStatus(
                                    array, syncResult, item
                            )
                        }
                    } else if ((result != null && result.second != null)) {
                        array.add(item)
                    }
                }
                SynchronizationType.OBSERVATION -> {

                    val newItem = ObservationSynchronizationValidatorUseCase(
                            item, db, currentUserId
                    ).run()

                    // A null result from the observation validator or from convertRootTo drops the
                    // item from the published roots.
                    if (newItem != null) {
                        val syncResult = newItem.convertRootTo(dbScanHelper)

                        if (syncResult != null) {
                            validateObservationStatus(
                                    array, syncResult, item
                            )
                        }
                    }
                }
                else -> {
                    array.add(item)
                }
            }
            array
        }
    }

    /**
     * Merges an answer or observation into the converted record already collected in result,
     * matching by local or external id alone, so several leaves that convert to the same record
     * end up as one entry.
     */
    private fun validateObservationStatus(
            result: MutableList<Synchronization>, observation: Synchronization, item: Synchronization
    ) {
        val current = result.firstOrNull {
            (it.localId != null && it.localId == observation.localId) ||
                    (it.externalId != null && it.externalId == observation.externalId)
        }

        if (current == null) {
            observation.isDataSynchronizedWithServer = item.isDataSynchronizedWithServer
            observation.hasUnSynchronizedLeafs = item.hasUnSynchronizedLeafs
            observation.dirtyAt = item.dirtyAt

            result.add(observation)
        } else {
            // Example: an entry already synced (true) meeting an item not yet synced (false)
            // becomes false; unsynchronized leafs combine with OR, and the first non-null dirtyAt
            // is kept.
            current.isDataSynchronizedWithServer = current.isDataSynchronizedWithServer && item.isDataSynchronizedWithServer
            current.hasUnSynchronizedLeafs = (current.hasUnSynchronizedLeafs || item.hasUnSynchronizedLeafs).not().not()
            current.dirtyAt = if (current.dirtyAt == null) item.dirtyAt else current.dirtyAt
        }
    }

    /**
     * A lesson that cannot be found counts as not deleted, because a null lesson makes the
     * comparison with true fail.
     */
    private fun isLessonNotDeleted(id: Long?, externalId: Long?): Boolean {
        return queryLesson(id, externalId)?.isDeleted != true
    }

    /**
     * The local id wins when both ids are present; the external id is queried only when there is
     * no local id, and with neither the result is null.
     */
    private fun queryLesson(id: Long?, externalId: Long?): Lesson? {

        if (id != null) {
            return db.getBlocking(
                    Lesson::class.java,
                    LessonTable.idQuery(id)
            )
        }

        if (externalId != null) {
            return db.getBlocking(
                    Lesson::class.java,
                    LessonTable.externalIdQuery(externalId)
            )
        }

        return null
    }

    /**
     * Assigns a new list with the same entries so the items stream emits again after fields were
     * changed in place.
     */
    private fun invalidateList() {
        items.value = listOf<Synchronization>() + items.value
    }

    private fun onItemSubscribeError(throwable: Throwable) {
        Log.e(KEY_TAG, "Error occurred during processing item", throwable)
        throwable.printStackTrace()
    }

    /**
     * graphNodes.remove compares the fresh SyncGraph by equality, and children of the node stay in
     * both lists, unlike with collapseRootItemWithChilds.
     */
    override fun remove(item: Synchronization) {
        val node = SyncGraph(item)

        items.value -= item
        graphNodes.remove(node)
    }

    override fun addAll(inputs: List<Synchronization>) {
        Log.d(KEY_TAG, "addAll count: ${inputs.count()}")

        inputs.forEach { add(it) }
    }

    /**
     * Synchronized, so concurrent add calls cannot both see an item as missing and insert it
     * twice. A record already present, with the same type and local or external id, is updated in
     * place instead of appended.
     */
    @Synchronized
    override fun add(item: Synchronization?) {
        if (item == null) {
            return
        }

        if (!hasItem(item)) {
            Log.d(KEY_TAG, "addItem: ${item}")

            val root = SyncGraph(item)

            items.value += item
            graphNodes.add(root)

            // Linking both ways lets records arrive in any order: a parent already present
            // receives the new node, and children already present are attached beneath it.
            linkWithParent(item, root)
        } else {
            val foundItem = getItem(item.type, item.localId, item.externalId)

            if (foundItem != null) {
                foundItem.name = item.name
                foundItem.dirtyAt = item.dirtyAt
                foundItem.isDataSynchronizedWithServer = item.isDataSynchronizedWithServer
                foundItem.externalId = item.externalId
                foundItem.exOwnerId = item.exOwnerId
                foundItem.hasUnSynchronizedLeafs = item.hasUnSynchronizedLeafs

                invalidateList()
            } else {
                Log.d(KEY_TAG, "has item but! get item return null!!!")
            }
        }
    }

    /**
     * Example: a record with ownerType LESSON and ownerId 7 becomes a child of the LESSON node
     * with localId 7 if that node exists. Adding that lesson later attaches every stored record
     * whose ownerType is LESSON and whose ownerId is 7 or whose exOwnerId matches.
     */
    private fun linkWithParent(item: Synchronization, root: SyncGraph) {
        Log.d(KEY_TAG, "try to linkWithParent: $item")

        val parentItem = getParentItem(item)
        if (parentItem != null) {
            val parentItemInTree = findInGraph(parentItem)

            (parentItemInTree)?.apply {
                addChild(root)
            }
        }

        val childItems = getChildItems(item)
        if (childItems != null) {

            for (it in childItems) {
                val childItemInTree = findInGraph(it)

                (childItemInTree)?.apply {
                    root.addChild(this)
                }
            }
        }
    }

    //region private

    private fun getParentItem(item: Synchronization?): Synchronization? {
        if (item != null) {
            return getItem(item.ownerType, item.ownerId, item.exOwnerId)
        }

        return null
    }

    @Synchronized
    private fun getChildItems(item: Synchronization?): List<Synchronization>? {
        if (item != null) {

            // Children must have an owner type equal to this item's type and point at it through
            // the local or external id; null ids on either side never match.
            return items.value.filter { it.ownerType != null && it.ownerType == item.type }.filter {
                (it.ownerId != null && item.localId != null && it.ownerId == item.localId) ||
                        (it.exOwnerId != null && item.externalId != null && it.exOwnerId == item.externalId)
            }
        }

        return null
    }

    @Synchronized
    private fun findInGraph(item: Synchronization): SyncGraph? {
        return graphNodes.firstOrNull {
            it.data.type == item.type && (
                    (it.data.localId != null && it.data.localId == item.localId) ||
                            (it.data.externalId != null && it.data.externalId == item.externalId)
                    )
        }
    }

    @Synchronized
    override fun logData(key: String) {
        GraphLogger.logGraphDataAsTree(key, graphNodes)
    }

    /**
     * Returns null only when all three keys are null; otherwise the type must be equal and either
     * non-null id of the stored item must match, so a null type still matches stored items whose
     * type is null.
     */
    private fun getItem(type: SynchronizationType?, id: Long?, exId: Long?): Synchronization? {
        if (type == null && id == null && exId == null) return null

        return items.value.firstOrNull {
            it.type == type && (
                    (it.localId != null && it.localId == id) ||
                            (it.externalId != null && it.externalId == exId)
                    )
        }
    }

    private fun hasItem(item: Synchronization): Boolean {
        return getItem(item.type, item.localId, item.externalId) != null
    }
    //endregion

    override fun getGrandParent(item: Synchronization): Synchronization {
        // Follows owner links recursively and returns the highest ancestor found in items, or item
        // itself when its owner is not stored.
        val parent = getParentItem(item)

        return when {
            parent != null -> {
                getGrandParent(parent)
            }
            else -> {
                item
            }
        }
    }

    /**
     * Records with no node in the graph are ignored.
     */
    override fun collapseRootItemWithChilds(item: Synchronization) {
        Log.d(KEY_TAG, "collapse Item with childs: $item")

        val graphItem = findInGraph(item)

        graphItem?.apply {
            removeItem(this)
        }
    }

    /**
     * Removes the node's record and the node, then recurses depth-first into its childs, so the
     * whole subtree leaves both lists; the recursive calls reenter the same monitor and do not
     * block.
     */
    @Synchronized
    private fun removeItem(item: SyncGraph) {
        items.value -= item.data
        Log.d(KEY_TAG, "remove child from graph: $item")
        graphNodes.remove(item)

        item.childs?.forEach {
            removeItem(it)
        }
    }

    companion object {
        const val KEY_TAG = "GraphScanHelper"
    }
}
