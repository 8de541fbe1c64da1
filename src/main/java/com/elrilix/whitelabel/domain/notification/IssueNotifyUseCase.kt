/*
 * Builds and posts an issue notification from a push data map. The title and body are read
 * straight from the map, and the tap extras carry a navigation type and the answer id. Everything
 * is posted on one fixed issue channel through the notification handler.
 */
package com.elrilix.whitelabel.domain.notification

import android.util.Log
import com.elrilix.whitelabel.util.NotificationHandler
import com.elrilix.whitelabel.util.NotificationUtil
import javax.inject.Inject

class IssueNotifyUseCase @Inject constructor(
    private val notificationHandler: NotificationHandler
) {

    companion object {
        private const val ID_DEFAULT_VALUE = "-1"
        private const val TAG = "IssueNotifyUseCase"
    }

    fun run(data: Map<String, String>) {
        val title = getNotificationTitle(data)
        val body = getNotificationBody(data)
        val extras = getNotificationIntentExtras(data)
        val channelId = "ccs_issue_channel_id"

        notificationHandler.createAndSendNotification(
            title,
            body,
            extras,
            channelId
        )
    }

    private fun getNotificationTitle(data: Map<String, String>): String {
        return data["notificationTitle"] ?: ""
    }

    private fun getNotificationBody(data: Map<String, String>): String {
        return data["notificationBody"] ?: ""
    }

    /**
     * Builds the extras under the same "type" and "answer_id" keys that the notification intent
     * handlers read. A missing answer id becomes "-1" and is only logged.
     */
    private fun getNotificationIntentExtras(data: Map<String, String>): Map<String, String> {
        val answerId = data["answer_id"] ?: ID_DEFAULT_VALUE
        if (answerId == ID_DEFAULT_VALUE) {
            Log.d(TAG, "doesn't have answer id")
        }
        val type = parseNotificationType(data["answer_type"])

        return mapOf(
            "type" to type,
            "answer_id" to answerId
        )
    }

    /**
     * Maps answer_type keys to navigation types. For example, the pending-review key yields
     * "issue-assigned", while yes, resolved, null and unknown values all yield "issue-resolved".
     */
    private fun parseNotificationType(answerType: String?): String {
        return when (answerType) {
            NotificationUtil.AnswerType.RESOLVED.key -> "issue-resolved"
            NotificationUtil.AnswerType.PENDING_APPROVAL.key -> "issue-pending-approval"
            NotificationUtil.AnswerType.PENDING_REVIEW.key -> "issue-assigned"
            NotificationUtil.AnswerType.NO.key -> "issue-not-available-now"
            NotificationUtil.AnswerType.YES.key -> "issue-resolved"
            else -> "issue-resolved"
        }
    }
}
