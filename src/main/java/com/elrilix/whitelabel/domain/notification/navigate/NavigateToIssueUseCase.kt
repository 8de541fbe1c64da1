/*
 * Turns a notification's answer id into a screen. It first pops the Conductor back stack down to
 * its root and shows a spinner, then loads the answer, issue and observation from SyncManager on
 * the IO dispatcher, one after another. If all three load, it either shows an attention dialog or
 * pushes the open-issues screen aimed at that answer. If any lookup yields null, the answerType
 * string picks a dialog or an error-mode open-issues screen. Each exit path hides the spinner
 * before showing anything else.
 */
package com.elrilix.whitelabel.domain.notification.navigate

import android.util.Log
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.controller.OpenIssuesController
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.viewmodel.OpenIssuesViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NavigateToIssueUseCase(
    private val router: Router,
    private val accountManager: AccountManager,
    private val syncManager: SyncManager,
    private val dialogNavigator: DialogNavigator
) {
    /**
     * The lookups run in sequence and stop at the first null. Each error branch re-reads the local
     * answer id, and an exception from that read propagates out of this method, since
     * getAnswerLocalIdSafe does not catch.
     */
    suspend fun navigateToIssue(answerId: Long, answerType: String?) {
        Log.d("TODOS", "close Screens up to the Main Screen and show spinner")
        closeScreensUpToMain(answerId)
        showSpinnerDialog()
        Log.d("TODOS", "fetch needed data before navigation with answerId = $answerId")
        // Null here covers both a missing answer and a lookup that threw.
        val answerToOpen = getAnswerSafe(answerId)
        Log.d("TODOS", "answer after safe get = $answerToOpen")
        if (answerToOpen == null) {
            Log.d("TODOS", "answer is NULL -> navigate to OpenIssues screen and show dialog")
            val answerLocalIdToOpen = getAnswerLocalIdSafe(answerId)
            navigateWithError(answerLocalIdToOpen, answerType)
            return
        } else {
            // The issue is looked up with the same remote answer id, not with anything taken from
            // the loaded answer.
            val issueToAnswer = getIssuesSafe(answerId)
            Log.d("TODOS", "issueToAnswer after safe get = $issueToAnswer")
            if (issueToAnswer == null) {
                Log.d(
                    "TODOS",
                    "issueToAnswer is NULL -> navigate to OpenIssues screen and show dialog"
                )
                val answerLocalIdToOpen = getAnswerLocalIdSafe(answerId)
                navigateWithError(answerLocalIdToOpen, answerType)
                return
            }
            // Only when answer, issue and observation are all non-null does it navigate to the
            // answer itself.
            val observationToAnswer = getObservationSafe(answerId)
            if (observationToAnswer != null) {
                Log.d("TODOS", "observationToAnswer after safe get = $observationToAnswer")
                navigate(answerToOpen)
                return
            } else {
                Log.d(
                    "TODOS",
                    "observationToAnswer is NULL -> navigate to OpenIssues screen and show dialog"
                )
                val answerLocalIdToOpen = getAnswerLocalIdSafe(answerId)
                navigateWithError(answerLocalIdToOpen, answerType)
                return
            }
        }
    }

    /**
     * Reads the current user through syncManager's account manager, passing null when no user is
     * set, and returns the negation of isAssignedMe.
     */
    private fun isUnassignedToMe(
        answer: Answer,
    ): Boolean = !answer.isAssignedMe(syncManager.accountManager.user?.id)

    private fun navigate(answer: Answer) {
        hideSpinnerDialog()
        // For example, a value of ISSUE_RESOLVED or YES shows the closed dialog, and any other
        // value goes on to navigateToThisIssue.
        val isReopenedAnswer = answer.answer == AnswerValue.YES
        if (answer.answer == AnswerValue.ISSUE_RESOLVED || isReopenedAnswer) {
            showIssueClosedDialog()
        } else {
            navigateToThisIssue(answer)
        }
    }

    private fun navigateToThisIssue(answer: Answer) {
        // The answer's own author opens it directly, whatever the assignment. For anyone else, the
        // unassigned dialog is shown only when isAssignedMe is false.
        if (answer.user == accountManager.user?.id) {
            navigateToIssues(answer.id, answer._id)
        } else if (isUnassignedToMe(answer)) {
            showIssueUnassignedDialog()
        } else {
            navigateToIssues(answer.id, answer._id)
        }
    }

    /**
     * "issue-resolved" shows the closed dialog and "issue-not-available-now" shows the unassigned
     * dialog. Any other value, null included, opens the list in error mode.
     */
    private fun navigateWithError(answerLocalIdToOpen: Long?, answerType: String?) {
        hideSpinnerDialog()
        if (answerType == "issue-resolved") {
            showIssueClosedDialog()
        } else if (answerType == "issue-not-available-now") {
            showIssueUnassignedDialog()
        } else {
            navigateToIssuesWithError(answerLocalIdToOpen, answerType)
        }
    }

    private fun navigateToIssuesWithError(answerLocalIdToOpen: Long?, answerType: String?) {
        // This is false only for "issue-pending-approval". Null and every other string give true.
        val probablyAnswerWasAssignedToMe = probablyAnswerWasAssignedToMe(answerType)

        // This repeats the trimming from closeScreensUpToMain. It stops at one entry so the root
        // controller stays, and each ObservationController is marked before it is popped.
        while (router.backstackSize > 1) {
            if (router.backstack.last().controller() is ObservationController) {
                (router.backstack.last().controller() as ObservationController).cleanDestroyForAnswerLocalId = (
                    answerLocalIdToOpen ?: -1
                )
            }
            router.popCurrentController()
        }

        // Both the push and the pop use a HorizontalChangeHandler, so going back reverses the same
        // animation.
        router.pushController(
            RouterTransaction.with(
                OpenIssuesController(
                    OpenIssuesViewModel.create(
                        true,
                        probablyAnswerWasAssignedToMe,
                    )
                )
            )
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler())
        )
    }

    private fun probablyAnswerWasAssignedToMe(answerType: String?): Boolean =
        "issue-pending-approval" != answerType

    private fun showIssueClosedDialog() = dialogNavigator.showAttentionDialog(R.string.issue_has_been_closed)

    private fun showIssueUnassignedDialog() =
        dialogNavigator.showAttentionDialog(R.string.issue_you_have_been_unassigned)

    private fun showSpinnerDialog() = dialogNavigator.showSpinnerDialog()

    private fun hideSpinnerDialog() = dialogNavigator.hideSpinnerDialog()

    /**
     * The remote id goes to the view model. The local id is used only to mark
     * ObservationControllers as they are popped.
     */
    private fun navigateToIssues(answerIdToOpen: Long? = null, answerLocalIdToOpen: Long? = null) {
        while (router.backstackSize > 1) {
            // When the local id is null, -1 is stored instead.
            if (router.backstack.last().controller() is ObservationController) {
                (router.backstack.last().controller() as ObservationController).cleanDestroyForAnswerLocalId = (
                    answerLocalIdToOpen ?: -1
                )
            }
            router.popCurrentController()
        }

        router.pushController(
            RouterTransaction.with(
                OpenIssuesController(
                    OpenIssuesViewModel.create(answerIdToOpen)
                )
            )
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler())
        )
    }

    /**
     * Switches to Dispatchers.IO for the SyncManager read. Any Exception is logged and turned into
     * null, so callers cannot tell a failure from a missing record.
     */
    internal suspend fun getAnswerSafe(answerId: Long): Answer? {
        return withContext(Dispatchers.IO) {
            try {
                val answer = syncManager.getAnswer(answerId)
                Log.d("NavigateToIssueUseCase", "answer = ${answer}")
                answer
            } catch (e: Exception) {
                Log.d("NavigateToIssueUseCase", "TODOS exception during getting answer", e)
                null
            }
        }
    }

    /**
     * This uses the same lookup and error handling as getAnswerSafe.
     */
    internal suspend fun getObservationsSafeWithAnswer(answerId: Long): Answer? {
        return withContext(Dispatchers.IO) {
            try {
                val answer = syncManager.getAnswer(answerId)
                Log.d("NavigateToIssueUseCase", "answer = ${answer}")
                answer
            } catch (e: Exception) {
                Log.d("NavigateToIssueUseCase", "TODOS exception during getting answer", e)
                null
            }
        }
    }

    /**
     * The issue is fetched by the answer id, with the same catch-to-null handling.
     */
    internal suspend fun getIssuesSafe(answerId: Long): Issue? {
        return withContext(Dispatchers.IO) {
            try {
                val issue = syncManager.getIssue(answerId)
                Log.d("NavigateToIssueUseCase", "issue = ${issue}")
                issue
            } catch (e: Exception) {
                Log.d("NavigateToIssueUseCase", "TODOS exception during getting issue", e)
                null
            }
        }
    }

    /**
     * The observation is fetched by the answer id, with the same catch-to-null handling.
     */
    internal suspend fun getObservationSafe(answerId: Long): Observation? {
        return withContext(Dispatchers.IO) {
            try {
                val observation = syncManager.getObservation(answerId)
                Log.d("NavigateToIssueUseCase", "observation = ${observation}")
                observation
            } catch (e: Exception) {
                Log.d("NavigateToIssueUseCase", "TODOS exception during getting observation", e)
                null
            }
        }
    }

    /**
     * Only the dispatcher switch is applied here. A null from SyncManager passes straight through,
     * and exceptions are not caught.
     */
    internal suspend fun getAnswerLocalIdSafe(answerId: Long): Long? {
        return withContext(Dispatchers.IO) {
            syncManager.getAnswerLocalId(answerId)
        }
    }

    /**
     * The local id is read on IO before any popping. Because this suspends, the back stack is
     * inspected only after the read returns.
     */
    internal suspend fun closeScreensUpToMain(answerRemoteIdToOpen: Long) {
        val answerLocalIdToOpen = getAnswerLocalIdSafe(answerRemoteIdToOpen)
        // The loop condition keeps exactly one controller, the root, on the stack. An
        // ObservationController on top gets cleanDestroyForAnswerLocalId set to the local id, or
        // -1, before it is removed.
        while (router.backstackSize > 1) {
            if (router.backstack.last().controller() is ObservationController) {
                (router.backstack.last().controller() as ObservationController).cleanDestroyForAnswerLocalId = (
                    answerLocalIdToOpen ?: -1
                )
            }
            router.popCurrentController()
        }
    }

    companion object {
        private const val TAG = "NavigateToIssueUseCase"
    }
}
