/*
 * Backs a filterable lesson list: it reads lessons from the database with
 * LessonTable.NOT_DELETED_QUERY and joins them with the LESSON-type records from
 * syncHelper.rootSyncGraph. It sets each lesson's synchronised flag and then publishes the list to
 * unfilteredListData. The type, category and priority variables narrow the list through
 * additionalFilter, and any change to them signals additionalFilterUpdated so the base class
 * filters again. Injection in init must come first, because every later step reads an injected
 * field.
 */
package com.elrilix.whitelabel.viewmodel

import android.util.Log

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.emailIntentMessage
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.LessonCategory
import com.elrilix.whitelabel.model.LessonType
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.CombineNull3
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.ShareManager
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

import rx.Observable
import rx.schedulers.Schedulers

class LessonListViewModel(bundle: JvmBundle) : FilterableListViewModel<Lesson>(bundle) {
    override var title: String = "Lessons"
    override val searchFilter: (Lesson, String) -> Boolean = { datum, s -> datum.description.contains(s) }
    /**
     * A null selection places no limit on its field. For example, type=null, category=X and
     * priority=3 keep only lessons with category X and priority 3, whatever their type.
     */
    override val additionalFilter: (Lesson) -> Boolean = { datum ->
        (type.value == null || datum.type == type.value)
                && (category.value == null || datum.category == category.value)
                && (priority.value == null || datum.priority == priority.value)
    }

    val types = LessonType.values()
    val categories = LessonCategory.values()
    /**
     * Holds the ten values 1 through 10, inclusive.
     */
    val priorities = (1..10).toList()

    val type = Variable<LessonType?>(null)
    val category = Variable<LessonCategory?>(null)
    val priority = Variable<Int?>(null)

    @Inject
    lateinit var db: StorIOSQLite

    @Inject
    lateinit var dbMetadata: DbMetadataHelper

    @Inject
    lateinit var syncHelper: SyncHelper

    @Inject
    lateinit var syncManager: SyncManager

    @Inject
    lateinit var config: Config

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var shareManager: ShareManager

    // Lesson synchronization data from rootSyncGraph
    private val lessonSynchronizationData: Variable<List<Synchronization>> = Variable(ArrayList())

    // Initial list, to have access to it while handling synchronization data
    private val initialUnfilteredList: Variable<List<Lesson>> = Variable(ArrayList())

    init {
        // This must run before config or db is read, since reading a lateinit field before it is
        // set throws UninitializedPropertyAccessException.
        DaggerService.appComponent.inject(this)
        title = config.lessonsLearnedDisplay

        getInitialLessons()
        getRootSync()

        initSynchronizationListeners()

        // The combined value is ignored; only the fact that a selection changed matters here.
        Observable.combineLatest(type.asObservable(), category.asObservable(), priority.asObservable(), CombineNull3())
                .takeUntil(instanceDestroyedSubject)
                .subscribe {
                    additionalFilterUpdated.onNext(null)
                }
    }

    /**
     * combineLatest waits until both variables have emitted, then reruns on each new sync list or
     * each new lesson list.
     */
    private fun initSynchronizationListeners() {
        // CombinePair's result is passed to the observer's onNext function as a Pair<T1, T2>
        Observable.combineLatest(lessonSynchronizationData.asObservable(), initialUnfilteredList.asObservable(), CombinePair())
                .subscribe {
                    // An empty lesson list skips the flag updates, but it is still assigned below,
                    // so the displayed list empties too.
                    if (it.second.isNotEmpty()) {
                        Log.d(KEY_TAG, "not empty initial list data, we should update list")

                        // Update values only for lessons not yet marked as synchronised
                        it.second.filter { !it.synchronised }.forEach { lesson ->
                            val syncData = it.first.firstOrNull { it.localId == lesson._id }
                            // Lessons already flagged synchronised are skipped in this pass, so a
                            // record can't reset them to false here.
                            if (null != syncData) {
                                lesson.synchronised = syncData.isSynchronized
                            } else {
                                // No synchronization entry for this lesson: treat it as synchronised
                                lesson.synchronised = true
                            }
                        }

                        // These lookups run against the list currently in unfilteredListData,
                        // before that list is replaced below. Each matching LESSON record
                        // overwrites the flag on that earlier list.
                        it.first.forEach { sync ->
                            val lesson = unfilteredListData.value.firstOrNull { it._id == sync.localId }
                            if (null != lesson) {
                                lesson.synchronised = sync.isSynchronized
                            }
                        }
                    } else {
                        Log.d(KEY_TAG, "empty initial list data while init, nothing to do...")
                    }
                    unfilteredListData.value = it.second
                }
    }

    /**
     * Only LESSON records are kept. onBackpressureDrop discards graph emissions that arrive while
     * the consumer is not requesting more.
     */
    private fun getRootSync() {
        syncHelper.rootSyncGraph
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .subscribeOn(Schedulers.io())
                .map { list ->
                    list.filter { x -> x.type == SynchronizationType.LESSON }
                }
                .bindTo(lessonSynchronizationData)
    }

    private fun getInitialLessons() {
        db.getListAsObservable(Lesson::class.java, LessonTable.NOT_DELETED_QUERY)
                .takeUntil(instanceDestroyedSubject)
                .bindTo(initialUnfilteredList)
    }

    /**
     * Each activation asks the sync manager to fetch lessons again.
     */
    override fun onActivated() {
        super.onActivated()
        syncManager.fetchLessons()
    }

    /**
     * This is a soft delete: the row is kept with isDeleted set and dirtyAt stamped. putBlocking
     * writes it on the calling thread before the root object is removed from syncHelper.
     */
    fun deleteLesson(lesson: Lesson) {
        Log.d(KEY_TAG, "deleteLesson")
        lesson.isDeleted = true
        lesson.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(lesson)

        syncHelper.removeRootObject(lesson)
    }

    fun sendLessonEmail(lesson: Lesson) {
        // The !! throws NullPointerException when the account manager has no user.
        val user = syncManager.accountManager.user!!
        val emailUserName = user.emailUserName
        this.intents.onNext(
                emailIntentMessage(
                        "Here's a lesson.",
                        "Lesson URL: ${shareManager.shareURL(lesson)} \n\n$emailUserName"
                )
        )
    }

    /**
     * A lesson with no LESSON record counts as synchronised. For example, a lesson whose _id
     * matches no localId returns true.
     */
    fun lessonSynchronizationStatus(data: Lesson) : Boolean {
        return lessonSynchronizationData.value.firstOrNull { it.localId == data._id }?.isSynchronized ?: true
    }

    companion object {
        const val KEY_TAG = "LessonListVM"
        /**
         * Builds the view model with a new JvmBundle.
         */
        fun create() = LessonListViewModel(JvmBundle())
    }
}
