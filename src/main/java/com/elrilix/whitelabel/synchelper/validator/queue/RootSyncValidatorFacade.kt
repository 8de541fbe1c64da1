/*
 * Runs sync-validation work through one FIFO queue so that RootSyncValidator handles a single
 * command at a time. Public calls and five daemon timers that fire every 5 s add commands while
 * holding a lock on commands. They merge duplicates by type, and by parent localId where a command
 * carries one, and then call nextRequest. nextRequest starts the head command only when no request
 * is active and a validator exists. The CommandCallback created in setSyncManager clears the
 * active flag and pulls the next command. Until setSyncManager runs, commands just build up,
 * starting with LOAD_SAVED_ROOT_ELEMENTS.
 */
package com.elrilix.whitelabel.synchelper.validator.queue

import android.util.Log
import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.graph.IGraphScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.validator.IRootSyncValidator
import com.elrilix.whitelabel.synchelper.validator.RootSyncValidator
import com.elrilix.whitelabel.syncmanager.SyncManager
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.timerTask

class RootSyncValidatorFacade(
    private val dbScanHelper: IDBScanHelper,
    private val graphScanHelper: IGraphScanHelper
) : IRootSyncValidator {

    companion object {
        const val TAG = "RootSyncFacade"
        /**
         * 5 * 1000L = 5000 ms between timer ticks.
         */
        const val PERIODIC_ROOT_SYNC_TIME = 5 * 1000L
        const val PERIODIC_PRINT_GRAPH_TIME = PERIODIC_ROOT_SYNC_TIME

    }

    /**
     * parent is mutable so that a repeat request for the same localId can swap in the newest
     * object while keeping its place in the queue.
     */
    data class Command(
        val commandType: CommandType,
        var parent: Synchronization?
    )

    /**
     * Stays null until setSyncManager runs, and nextRequest starts nothing while it is null.
     */
    private var rootSyncValidator: RootSyncValidator? = null

    /**
     * The queue is seeded so that loading saved root items is the first command run once a
     * validator exists.
     */
    private val commands: MutableList<Command> = mutableListOf(
        Command(CommandType.LOAD_SAVED_ROOT_ELEMENTS, null)
    )

    /**
     * The task references are kept so that restart can cancel them; a java.util.TimerTask cannot
     * be scheduled a second time, so restart builds new ones.
     */
    private var reportSyncTimerTask: TimerTask? = null
    private var toolboxTalkSyncTimerTask: TimerTask? = null
    private var observationSyncTimerTask: TimerTask? = null
    private var answerSyncTimerTask: TimerTask? = null
    private var lessonSyncTimerTask: TimerTask? = null

    /**
     * The true flag makes each timer thread a daemon, so these threads do not keep the process
     * alive.
     */
    private val reportSyncTimer = Timer("reportSync", true)
    private val toolboxTalkSyncTimer = Timer("toolboxSync", true)
    private val observationSyncTimer = Timer("observationSync", true)
    private val answerSyncTimer = Timer("answerSync", true)
    private val lessonSyncTimer = Timer("lessonSync", true)

    private val printGraphTimer = Timer("printGraph", true)

    /**
     * Set from the moment a command is started until onFinish runs, or right away for STOP_ALL;
     * this keeps the validator to one command at a time.
     */
    private var hasActiveRequest: AtomicBoolean = AtomicBoolean(false)

    /**
     * Timers start in the constructor, so the first ticks (after 1 s) can come before
     * setSyncManager; their commands just wait in the queue.
     */
    init {
        initTimerTasks()
        schedulePeriodicCheck()
    }

    /**
     * Stops the validator at once, then queues STOP_ALL, which stops it again along with
     * graphScanHelper when it reaches the head. The timers are not cancelled here, so they keep
     * adding commands.
     */
    override fun stop() {
        rootSyncValidator?.stop()
        stopAll()
    }

    private fun initTimerTasks() {
        reportSyncTimerTask = timerTask {
            syncReportsStatus()
        }
        toolboxTalkSyncTimerTask = timerTask {
            syncToolboxTalksStatus()
        }
        observationSyncTimerTask = timerTask {
            syncObservationStatus()
        }
        answerSyncTimerTask = timerTask {
            syncAnswerStatus()
        }
        lessonSyncTimerTask = timerTask {
            syncLessonStatus()
        }
    }

    private fun schedulePeriodicCheck() {
        // Each task first runs after 1000 ms and then every 5000 ms; fixed-rate timing makes up
        // missed runs in a burst if the timer thread was delayed.
        reportSyncTimer.scheduleAtFixedRate(
            reportSyncTimerTask,
            1000L,
            PERIODIC_ROOT_SYNC_TIME
        )

        toolboxTalkSyncTimer.scheduleAtFixedRate(
            toolboxTalkSyncTimerTask,
            1000L,
            PERIODIC_ROOT_SYNC_TIME
        )

        observationSyncTimer.scheduleAtFixedRate(
            observationSyncTimerTask,
            1000L,
            PERIODIC_ROOT_SYNC_TIME
        )

        answerSyncTimer.scheduleAtFixedRate(
            answerSyncTimerTask,
            1000L,
            PERIODIC_ROOT_SYNC_TIME
        )

        lessonSyncTimer.scheduleAtFixedRate(
            lessonSyncTimerTask,
            1000L,
            PERIODIC_ROOT_SYNC_TIME
        )
    }

    /**
     * The order matters: cancel the old tasks, purge them from the timer queues, then create fresh
     * tasks, because cancelled tasks cannot be rescheduled. The Timer objects themselves are
     * reused.
     */
    override fun restart() {
        cancelTimersTasks()
        purgeCancelledTasks()
        initTimerTasks()
        schedulePeriodicCheck()
    }

    private fun cancelTimersTasks() {
        reportSyncTimerTask?.cancel()
        toolboxTalkSyncTimerTask?.cancel()
        observationSyncTimerTask?.cancel()
        answerSyncTimerTask?.cancel()
        lessonSyncTimerTask?.cancel()
    }

    private fun purgeCancelledTasks() {
        reportSyncTimer.purge()
        toolboxTalkSyncTimer.purge()
        observationSyncTimer.purge()
        answerSyncTimer.purge()
        lessonSyncTimer.purge()
    }

    /**
     * Only one STOP_ALL is ever queued. It goes to the tail, so it runs after every command
     * already waiting.
     */
    private fun stopAll() {
        Log.d(TAG, "RootSyncValidatorFacade stopAll command")
        synchronized(commands) {
            val findCommand = findCommand(CommandType.STOP_ALL)
            if (findCommand == null) {
                log("stopAll add")
                commands.add(
                    Command(
                        CommandType.STOP_ALL,
                        null
                    )
                )
            }
            logCommands()
        }
        // The integer passed to nextRequest only labels the caller in the log.
        nextRequest(0)
    }

    /**
     * If a command for the same parent localId is already queued, its parent is replaced rather
     * than a second entry being added. For example, two calls for localId 7 leave one command
     * holding the second object.
     */
    override fun validateParentStatus(parent: Synchronization) {
        synchronized(commands) {
            val findCommand = findCommand(CommandType.VALIDATE_PARENT_STATUS, parent)
            if (findCommand == null) {
                log("validateParentStatus add")
                commands.add(
                    Command(
                        CommandType.VALIDATE_PARENT_STATUS,
                        parent
                    )
                )
            } else {
                log("validateParentStatus update")
                findCommand.parent = parent
            }
            logCommands()
        }
        nextRequest(1)
    }

    /**
     * Removal entries are kept apart from validation entries, so a validate and a remove for the
     * same parent both stay queued, in arrival order.
     */
    override fun removeParent(parent: Synchronization) {
        synchronized(commands) {
            val findCommand = findCommand(CommandType.REMOVE_PARENT, parent)
            if (findCommand == null) {
                log("removeParentStatus add")
                commands.add(
                    Command(
                        CommandType.REMOVE_PARENT,
                        parent
                    )
                )
            } else {
                log("removeParentStatus update")
                findCommand.parent = parent
            }
            logCommands()
        }
        nextRequest(2)
    }

    /**
     * Runs on the reportSync timer thread. At most one SYNC_REPORT_STATUS waits in the queue, so
     * ticks that arrive while one is pending add nothing.
     */
    private fun syncReportsStatus() {
        log("syncReportsStatus")
        synchronized(commands) {
            val findCommand = findCommand(CommandType.SYNC_REPORT_STATUS)
            if (findCommand == null) {
                commands.add(
                    Command(
                        CommandType.SYNC_REPORT_STATUS,
                        null
                    )
                )
            }
            logCommands()
        }
        nextRequest(3)
    }

    /**
     * Same merge-then-dispatch pattern as the report sync, for toolbox talks.
     */
    private fun syncToolboxTalksStatus() {
        log("syncToolboxTalksStatus")
        synchronized(commands) {
            val findCommand = findCommand(CommandType.SYNC_TOOLBOX_TALK_STATUS)
            if (findCommand == null) {
                commands.add(
                    Command(
                        CommandType.SYNC_TOOLBOX_TALK_STATUS,
                        null
                    )
                )
            }
            logCommands()
        }
        nextRequest(4)
    }

    /**
     * Same pattern, for observations.
     */
    private fun syncObservationStatus() {
        log("syncObservationStatus")
        synchronized(commands) {
            val findCommand = findCommand(CommandType.SYNC_OBSERVATION_STATUS)
            if (findCommand == null) {
                commands.add(
                    Command(
                        CommandType.SYNC_OBSERVATION_STATUS,
                        null
                    )
                )
            }
            logCommands()
        }
        nextRequest(5)
    }

    /**
     * Same pattern, for answers.
     */
    private fun syncAnswerStatus() {
        log("syncAnswerStatus")
        synchronized(commands) {
            val findCommand = findCommand(CommandType.SYNC_ANSWER_STATUS)
            if (findCommand == null) {
                commands.add(
                    Command(
                        CommandType.SYNC_ANSWER_STATUS,
                        null
                    )
                )
            }
            logCommands()
        }
        nextRequest(6)
    }

    /**
     * Same pattern, for lessons.
     */
    private fun syncLessonStatus() {
        log("syncLessonsStatus")
        synchronized(commands) {
            val findCommand = findCommand(CommandType.SYNC_LESSON_STATUS)
            if (findCommand == null) {
                commands.add(
                    Command(
                        CommandType.SYNC_LESSON_STATUS,
                        null
                    )
                )
            }
            logCommands()
        }
        nextRequest(7)
    }

    /**
     * Matches on localId, not object identity. Because && checks the type first, parent!! is only
     * reached for commands of the requested type, and the callers that use this overload always
     * add those commands with a parent.
     */
    private fun findCommand(
        type: CommandType,
        value: Synchronization
    ): Command? {
        return commands.firstOrNull {
            it.commandType == type && it.parent!!.localId == value.localId
        }
    }

    /**
     * Returns the first command of this type, or null if none is queued.
     */
    private fun findCommand(type: CommandType): Command? {
        return commands.firstOrNull {
            it.commandType == type
        }
    }

    /**
     * Called while the lock on commands is held, so it sees a consistent snapshot.
     */
    private fun logCommands() {
        for (command in commands) {
            log("LOG COMMAND $command")
        }
    }

    /**
     * Builds a new RootSyncValidator on every call. This method does not call nextRequest itself,
     * so queued commands wait for the next timer tick (up to 5 s) or the next public call.
     */
    override fun setSyncManager(input: SyncManager) {
        log("setSyncManager")

        rootSyncValidator = RootSyncValidator(dbScanHelper, graphScanHelper)
        rootSyncValidator!!.setSyncManager(input)
        rootSyncValidator!!.setCommandCallback(object : CommandCallback {
            override fun onFinish() {
                log("CommandCallback onFinish")
                // The flag must be cleared before nextRequest runs, or nextRequest would return at
                // its first check.
                hasActiveRequest.set(false)
                nextRequest(4)
            }
        })

    }

    /**
     * The checks before the lock are cheap early exits. The compareAndSet inside the lock is what
     * actually claims the slot, so two threads that both pass the first check cannot both start a
     * command.
     */
    private fun nextRequest(value: Int) {
        if (hasActiveRequest.get() == true) {
            log("skip nextRequest for now")
            return
        }
        if (rootSyncValidator == null) {
            log("skip wait for rootSyncValidator initialization")
            return
        }
        synchronized(commands) {
            if (commands.isEmpty() == false && hasActiveRequest.compareAndSet(false, true)) {
                log("nextRequest " + value)
                // FIFO order: the head is removed before it is run, so a re-entrant enqueue cannot
                // see it again.
                val command = commands.removeAt(0)
                when (command.commandType) {
                    CommandType.STOP_ALL -> {
                        rootSyncValidator?.stop()
                        graphScanHelper.stop()
                        // The flag is cleared here directly, but nextRequest is not called again,
                        // so any remaining commands wait for the next enqueue or tick.
                        hasActiveRequest.set(false)
                    }
                    CommandType.VALIDATE_PARENT_STATUS -> {
                        log("rootSyncValidator validateParentStatus")
                        rootSyncValidator!!.validateParentStatus(command.parent!!)
                    }
                    CommandType.REMOVE_PARENT -> {
                        log("rootSyncValidator removeParent")
                        rootSyncValidator!!.removeParent(command.parent!!)
                    }
                    CommandType.SYNC_REPORT_STATUS -> {
                        log("rootSyncValidator syncReportsStatus")
                        rootSyncValidator!!.syncReportsStatus()
                    }
                    CommandType.SYNC_TOOLBOX_TALK_STATUS -> {
                        log("rootSyncValidator syncToolboxTalksStatus")
                        rootSyncValidator!!.syncToolboxTalksStatus()
                    }
                    CommandType.SYNC_OBSERVATION_STATUS -> {
                        log("rootSyncValidator syncObservationsStatus")
                        rootSyncValidator!!.syncObservationsStatus()
                    }
                    CommandType.SYNC_ANSWER_STATUS -> {
                        log("rootSyncValidator syncAnswersStatus")
                        rootSyncValidator!!.syncAnswersStatus()
                    }
                    CommandType.SYNC_LESSON_STATUS -> {
                        log("rootSyncValidator syncLessonsStatus")
                        rootSyncValidator!!.syncLessonsStatus()
                    }
                    CommandType.LOAD_SAVED_ROOT_ELEMENTS -> {
                        log("rootSyncValidator loadUnSyncRootItems")
                        rootSyncValidator!!.loadUnSyncRootItems()
                    }
                }
            }
        }
    }

    /**
     * Discards its message, so this class's log calls produce no output; only stopAll's Log.d
     * reaches logcat.
     */
    fun log(value: String) {
    }

}
