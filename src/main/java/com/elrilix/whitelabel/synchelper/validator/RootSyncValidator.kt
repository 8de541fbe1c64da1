/*
 * Routes synchronization records of root types to one validator per type, and all of them share
 * the DB scan helper and the sync manager. setSyncManager builds the five validators, and until it
 * runs, every per-type call through the nullable fields is skipped. Validation starts in
 * loadUnSyncRootItems or an outside validateParentStatus call, passes a type check against
 * Roots.roots, loads the root and its children from the database, and ends in the matching
 * validator. After a root is handled, commandCallback.onFinish is signalled, so setCommandCallback
 * must run before any validation or removal.
 */
package com.elrilix.whitelabel.synchelper.validator

import android.util.Log

import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.graph.IGraphScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.util.Roots
import com.elrilix.whitelabel.synchelper.validator.queue.CommandCallback
import com.elrilix.whitelabel.synchelper.validator.root.AnswerSyncValidator
import com.elrilix.whitelabel.synchelper.validator.root.AnswerSyncWrapper
import com.elrilix.whitelabel.synchelper.validator.root.LessonSyncValidator
import com.elrilix.whitelabel.synchelper.validator.root.ObservationSyncValidator
import com.elrilix.whitelabel.synchelper.validator.root.ReportSyncValidator
import com.elrilix.whitelabel.synchelper.validator.root.ToolboxTalkSyncValidator
import com.elrilix.whitelabel.syncmanager.SyncManager

/**
 * dbScanHelper is handed to every per-type validator, while graphScanHelper is only used when stop
 * logs its data.
 */
class RootSyncValidator(var dbScanHelper: IDBScanHelper, var graphScanHelper: IGraphScanHelper) : IRootSyncValidator {
    private var syncManager: SyncManager? = null
    /**
     * Reading this before setCommandCallback throws UninitializedPropertyAccessException, and
     * every handled root path reads it.
     */
    internal lateinit var commandCallback: CommandCallback
    private var reportSyncValidator: ReportSyncValidator? = null
    private var toolboxTalksSyncValidator: ToolboxTalkSyncValidator? = null
    private var observationSyncValidator: ObservationSyncValidator? = null
    private var answerSyncValidator: AnswerSyncValidator? = null
    private var lessonSyncValidator: LessonSyncValidator? = null

    /**
     * Each call replaces all five validators, and each new one gets this instance, the current
     * dbScanHelper and the given manager.
     */
    override fun setSyncManager(input: SyncManager) {
        this.syncManager = input
        reportSyncValidator = ReportSyncValidator(this, dbScanHelper, input)
        toolboxTalksSyncValidator = ToolboxTalkSyncValidator(this, dbScanHelper, input)
        observationSyncValidator = ObservationSyncValidator(this, dbScanHelper, input)
        answerSyncValidator = AnswerSyncValidator(this, dbScanHelper, input)
        lessonSyncValidator = LessonSyncValidator(this, dbScanHelper, input)
    }

    override fun restart() {

    }

    /**
     * Validators that were never created are skipped, and graph data is logged under KEY_TAG after
     * all of them have stopped.
     */
    override fun stop() {
        Log.d(KEY_TAG, "RootSyncValidator stop")
        reportSyncValidator?.stop()
        toolboxTalksSyncValidator?.stop()
        observationSyncValidator?.stop()
        answerSyncValidator?.stop()
        lessonSyncValidator?.stop()
        graphScanHelper.logData(KEY_TAG)
    }

    /**
     * Returns false while no sync manager is set; otherwise it reports the manager's connected
     * value.
     */
    internal val isOnline: Boolean
        get() = if (syncManager == null) false else syncManager!!.connected.value

    /**
     * Each dirty root goes through validateParentStatus, and then one more onFinish follows the
     * loop, in addition to any signals from the per-root checks.
     */
    fun loadUnSyncRootItems() {
        Log.d(KEY_TAG, "loadUnSyncRootItems")
        dbScanHelper.fetchAllDirtyRoots()
                .subscribe({ parents: List<Synchronization> ->
                    for (parent in parents) {
                        Log.d(KEY_TAG, "add to root queue1: $parent")
                        validateParentStatus(parent)
                    }
                    commandCallback.onFinish()
                })
    }

    /**
     * A type missing from Roots.roots is ignored, and no callback is signalled for it.
     */
    override fun removeParent(parent: Synchronization) {
        Log.d(KEY_TAG, "validateParentStatus: $parent")
        if (Roots.roots.contains(parent.type)) {
            removeRoot(parent)
        }
    }

    private fun removeRoot(root: Synchronization) {
        Log.d(KEY_TAG, "checkRootDBSynchronization: $root")
        // Each of the five root types is delegated to its validator and then signals onFinish; any
        // other type signals nothing.
        when (root.type) {
            SynchronizationType.REPORT -> {
                reportSyncValidator?.removeParent(root)
                commandCallback.onFinish()
            }
            SynchronizationType.TOOLBOX_TALK -> {
                toolboxTalksSyncValidator?.removeParent(root)
                commandCallback.onFinish()
            }
            SynchronizationType.OBSERVATION -> {
                observationSyncValidator?.removeParent(root)
                commandCallback.onFinish()
            }
            SynchronizationType.ANSWER -> {
                answerSyncValidator?.removeParent(root)
                commandCallback.onFinish()
            }
            SynchronizationType.LESSON -> {
                lessonSyncValidator?.removeParent(root)
                commandCallback.onFinish()
            }
            else -> {
            }
        }
    }

    /**
     * Only types in Roots.roots reach the database check, and any other type returns with no
     * callback.
     */
    override fun validateParentStatus(parent: Synchronization) {
        Log.d(KEY_TAG, "validateParentStatus: $parent")

        if (Roots.roots.contains(parent.type)) {
            checkRootSynchronization(parent)
        }
    }

    private fun checkRootSynchronization(root: Synchronization) {
        Log.d(KEY_TAG, "checkRootDBSynchronization: $root")


        // With neither id there is nothing to look up, so the command finishes at once without a
        // database query.
        if (root.localId == null && root.externalId == null) {
            commandCallback.onFinish()
        } else {
            when (root.type) {
                SynchronizationType.REPORT -> {
                    // If the lookup returns null, the elvis branch signals onFinish right away;
                    // otherwise onFinish is signalled only after the child list arrives and the
                    // validator has run. For example, a REPORT root with no stored report finishes
                    // without loading children.
                    dbScanHelper.getReport(root)?.let { report ->
                        dbScanHelper.loadRootWithChildItems(report)
                                .subscribe({ items: List<Synchronization> ->
                                    Log.d(KEY_TAG, "validateRootStatus report: $report")
                                    reportSyncValidator?.validateRootStatus(report, items)
                                    commandCallback.onFinish()
                                })
                    } ?: commandCallback.onFinish()
                }
                SynchronizationType.TOOLBOX_TALK -> {
                    dbScanHelper.getToolboxTalk(root)?.let { toolboxTalk ->
                        dbScanHelper.loadRootWithChildItems(toolboxTalk)
                                .subscribe({ items: List<Synchronization> ->
                                    Log.d(KEY_TAG, "validateRootStatus toolboxTalk: $toolboxTalk")
                                    toolboxTalksSyncValidator?.validateRootStatus(toolboxTalk, items)
                                    commandCallback.onFinish()
                                })
                    } ?: commandCallback.onFinish()
                }
                SynchronizationType.OBSERVATION -> {
                    dbScanHelper.getObservation(root)?.let { observation ->
                        dbScanHelper.loadRootWithChildItems(observation)
                                .subscribe({ items: List<Synchronization> ->
                                    Log.d(KEY_TAG, "validateRootStatus observation: $observation")
                                    observationSyncValidator?.validateRootStatus(observation, items)
                                    commandCallback.onFinish()
                                })
                    } ?: commandCallback.onFinish()
                }
                SynchronizationType.ANSWER -> {
                    dbScanHelper.getAnswer(root)?.let { answer ->
                        dbScanHelper.loadRootWithChildItems(answer)
                                .subscribe({ items: List<Synchronization> ->
                                    Log.d(KEY_TAG, "validateRootStatus answer: $answer")
                                    // Only answers are wrapped before validation; the other four
                                    // types are passed as loaded.
                                    answerSyncValidator?.validateRootStatus(AnswerSyncWrapper(answer), items)
                                    commandCallback.onFinish()
                                })
                    } ?: commandCallback.onFinish()
                }
                SynchronizationType.LESSON -> {
                    dbScanHelper.getLesson(root)?.let { lesson ->
                        dbScanHelper.loadRootWithChildItems(lesson)
                                .subscribe({ items: List<Synchronization> ->
                                    Log.d(KEY_TAG, "validateRootStatus lesson: $lesson")
                                    lessonSyncValidator?.validateRootStatus(lesson, items)
                                    commandCallback.onFinish()
                                })
                    } ?: commandCallback.onFinish()
                }
                else -> {
                }
            }
        }
    }

    /**
     * This must be called before any validation or removal, because those paths signal this
     * callback.
     */
    fun setCommandCallback(commandCallback: CommandCallback) {
        this.commandCallback = commandCallback
    }

    /**
     * Each sync*Status method forwards to its validator and does nothing until setSyncManager has
     * created it.
     */
    fun syncReportsStatus() {
        reportSyncValidator?.syncStatus()
    }

    fun syncToolboxTalksStatus() {
        toolboxTalksSyncValidator?.syncStatus()
    }

    fun syncObservationsStatus() {
        observationSyncValidator?.syncStatus()
    }

    fun syncAnswersStatus() {
        answerSyncValidator?.syncStatus()
    }

    fun syncLessonsStatus() {
        lessonSyncValidator?.syncStatus()
    }

    /**
     * KEY_TAG serves as the log tag and as the label for the graph data logged in stop.
     */
    companion object {
        const val KEY_TAG = "RootSyncValidator"
    }
}
