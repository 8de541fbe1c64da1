/*
 * Turns a message data map into a stored open-issues count and, for a non-zero count, a system
 * notification. Its extras carry the type "open-issue-count", which the notification navigation
 * use case later routes to the main menu.
 */
package com.elrilix.whitelabel.domain.notification.count

import android.util.Log

import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.NotificationHandler

import javax.inject.Inject

/**
 * Handles the open issues count notification
 *
 * Stores the received open issues count and, if it is not zero, shows a notification for it
 *
 * @property [accountManager] Current session manager
 * @property [notificationHandler] CCS notification handler
 * */

class CountNotificationUseCase @Inject constructor(private val notificationHandler: NotificationHandler,
                                                   private val accountManager: AccountManager) {

    fun run(data: Map<String, String>) {
        val openIssuesCount = getCount(data)
        // The count is stored before the zero check, so a zero or a missing key still resets the
        // stored value.
        accountManager.notificationManager.openIssuesCount = openIssuesCount
        if(openIssuesCount == 0) return

        val title = getNotificationTitle()
        val body = getNotificationBody(openIssuesCount)
        val extras = getNotificationExtras()
        val channelId = "ccs_open_issues_counter_channel_id"
        notificationHandler.createAndSendNotification(title, body, extras, channelId, openIssuesCount, NOTIFICATION_ID)
    }

    private fun getCount(data: Map<String, String>): Int {
        // A missing "count" key yields 0. A present but non-numeric value makes toInt throw
        // NumberFormatException, which propagates out of run.
        return if (data.containsKey("count")) {
            (data["count"] as String).toInt()
        } else {
            Log.d(TAG, "invalid message data")
            0
        }
    }

    private fun getNotificationTitle(): String {
        return "Open Issues"
    }

    private fun getNotificationBody(count:Int): String {
        // Example: 3 gives "3 open issues" and 1 gives "1 open issue". Zero never gets here
        // because run returns early.
        return if (count > 1) {
            "$count open issues"
        } else {
            "$count open issue"
        }
    }

    private fun getNotificationExtras(): Map<String, String> {
        return mapOf("type" to "open-issue-count")
    }

    companion object {
        private const val TAG = "CountNotifyUseCase"
        private const val NOTIFICATION_ID = 942358
    }
}
