/*
 * Backs a sync manager screen by turning live synchronization updates into a list of rows and
 * loading the chosen record when a row is tapped. The init block injects dependencies first, then
 * subscribes to the sync helper's root graph on an IO thread. Each emission keeps only root-type
 * entries, sorts them by time and merges them with the current list, where entries that dropped
 * out are marked as synced. The result is published to listData on the main thread.
 * onSyncRowSelected reads the matching record from the local database on the calling thread and
 * publishes it into one of the open variables.
 */
package com.elrilix.whitelabel.viewmodel.offline_sync

import android.util.Log
import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.QuestionTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.util.Roots
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.viewmodel.ViewModel
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

class OfflineSyncViewModel(bundle: JvmBundle) : ViewModel(bundle) {

    override val title = "SYNC MANAGER"

    companion object {

        const val KEY_TAG = "OfflineSyncView"

        fun create(): OfflineSyncViewModel {
            return OfflineSyncViewModel(JvmBundle())
        }
    }

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var db: StorIOSQLite

    @Inject
    lateinit var syncManager: SyncManager

    @Inject
    lateinit var config: Config

    /**
     * Each open variable starts as null and is set only by onSyncRowSelected, once its record type
     * has been loaded.
     */
    val openReport = Variable<Report?>(null)
    val openToolbox = Variable<ToolboxTalk?>(null)
    val openLesson = Variable<Lesson?>(null)
    val openObservation = Variable<Observation?>(null)
    val openAnswer = Variable<Answer?>(null)
    val openQuestion = Variable<Question?>(null)



    /**
     * Holds the rows currently shown. findListChanges also reads it as the previous state to
     * compare each new emission against.
     */
    val listData: Variable<List<SyncIssueRowViewModel>> = Variable(emptyList())

    init {
        // Injection must come before syncManager is read on the next statement, because reading an
        // unset lateinit property throws.
        DaggerService.appComponent.inject(this)

        // Drops emissions while downstream is busy, stops when the instance is destroyed and skips
        // null graphs.
        val hotObservable = syncManager.syncHelper.rootSyncGraph
                .onBackpressureDrop()
                .takeUntil(instanceDestroyedSubject)
                .subscribeOn(Schedulers.io())
                .filter{ it != null }

        val listViewModels = hotObservable
                .onError{ it.printStackTrace() }
                .doOnNext{
                    Log.d(KEY_TAG, "live data update!!! ${it.size}")
                    it.forEach {
                        Log.d(KEY_TAG, "live data: $it")
                    }
                }
                .map{ processInputList(it) }
                .map{ findListChanges(it) }

        listViewModels
                .onError { it.printStackTrace() }
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(listData)
    }

    /**
     * Keeps entries whose type is in Roots.roots, wraps each in a row view model and sorts them
     * ascending by time.
     */
    private fun processInputList(input: List<Synchronization>): List<SyncIssueRowViewModel> {
        val viewModels = mutableListOf<SyncIssueRowViewModel>()

        for(it in input) {
            if(it.type in Roots.roots) {
                viewModels.add(SyncIssueRowViewModel(it))
            }
        }

        if(viewModels.size > 1) {
            viewModels.sortBy { it.time }
        }

        return viewModels
    }

    /**
     * Compares rows by equality against listData's current value. With previous [A, B] and new [B,
     * C], A is disappeared, B remains and C is new, giving [A, B, C] with A marked synced. A
     * disappeared row stays in the returned list, so later emissions that still lack it keep it at
     * the front.
     */
    private fun findListChanges(newList: List<SyncIssueRowViewModel>): List<SyncIssueRowViewModel> {
        val disappearedList = listData.value.filter {
            item -> newList.none{ item == it }
        }

        val remainingList = newList.filter {
            item -> listData.value.any{ item == it }
        }

        val newItemList = newList.filter {
            item -> listData.value.none{ item == it }
        }

        //Mark items no longer pending as synced
        disappearedList.forEach {
            // Mutates the row objects from the previous list rather than copies.
            it.syncStatus = true
        }

        return mutableListOf<SyncIssueRowViewModel>().also {
            it.addAll(disappearedList)
            it.addAll(remainingList)
            it.addAll(newItemList)
        }
    }

    /**
     * Prefers the local id. Otherwise cloudId must be non-null. A missing id or a missing row
     * throws through the non-null assertions. The other five query methods below follow the same
     * pattern for their own tables.
     */
    private fun queryReport(localId: Long?, cloudId: Long?): Report {
        return if(localId != null) {
            db.getBlocking(Report::class.java, ReportTable.idQuery(localId))!!
        }
        else {
            db.getBlocking(Report::class.java, ReportTable.externalIdQuery(cloudId!!))!!
        }
    }

    private fun queryToolboxTalk(localId: Long?, cloudId: Long?): ToolboxTalk {
        return if(localId != null) {
            db.getBlocking(ToolboxTalk::class.java, ToolboxTalkTable.idQuery(localId))!!
        }
        else {
            db.getBlocking(ToolboxTalk::class.java, ToolboxTalkTable.externalIdQuery(cloudId!!))!!
        }
    }

    private fun queryLesson(localId: Long?, cloudId: Long?): Lesson {
        return if(localId != null) {
            db.getBlocking(Lesson::class.java, LessonTable.idQuery(localId))!!
        }
        else {
            db.getBlocking(Lesson::class.java, LessonTable.externalIdQuery(cloudId!!))!!
        }
    }

    private fun queryObservation(localId: Long?, cloudId: Long?): Observation {
        return if(localId != null) {
            db.getBlocking(Observation::class.java, ObservationTable.idQuery(localId))!!
        }
        else {
            db.getBlocking(Observation::class.java, ObservationTable.externalIdQuery(cloudId!!))!!
        }
    }

    private fun queryAnswer(localId: Long?, cloudId: Long?): Answer {
        return if(localId != null) {
            db.getBlocking(Answer::class.java, AnswerTable.idQuery(localId))!!
        }
        else {
            db.getBlocking(Answer::class.java, AnswerTable.externalIdQuery(cloudId!!))!!
        }
    }

    private fun queryQuestion(localId: Long?, cloudId: Long?): Question {
        return if(localId != null) {
            db.getBlocking(Question::class.java, QuestionTable.idQuery(localId))!!
        }
        else {
            db.getBlocking(Question::class.java, QuestionTable.externalIdQuery(cloudId!!))!!
        }
    }

    /**
     * Runs blocking database reads on the calling thread. Any type not listed leaves every open
     * variable unchanged.
     */
    fun onSyncRowSelected(data: Synchronization) {
        when(data.type) {
            SynchronizationType.REPORT -> {
                openReport.value = queryReport(data.localId, data.externalId)
            }
            SynchronizationType.OBSERVATION -> {
                openObservation.value = queryObservation(data.localId, data.externalId)
            }
            SynchronizationType.ANSWER -> {
                val answer = queryAnswer(data.localId, data.externalId)
                // Passing null as the local id forces the lookup by the answer's
                // externalQuestionId, so that value must be non-null.
                val question = queryQuestion(null, answer.externalQuestionId)

                // The question is published before the answer, so an observer reacting to
                // openAnswer already finds the matching question in openQuestion.
                openQuestion.value = question
                openAnswer.value = answer
            }
            SynchronizationType.TOOLBOX_TALK -> {
                openToolbox.value = queryToolboxTalk(data.localId, data.externalId)
            }
            SynchronizationType.LESSON -> {
                openLesson.value = queryLesson(data.localId, data.externalId)
            }
            else -> {
            }
        }
    }
}
