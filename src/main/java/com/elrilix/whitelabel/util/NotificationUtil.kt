/*
 * Gathers the notification constants shared across the app: channel ids with their localized
 * names, extra keys, type and answer strings, and two counters. NotificationHandler takes
 * notification ids and PendingIntent request codes from the counters and creates channels by the
 * ids in Channel.
 */
package com.elrilix.whitelabel.util

import android.content.Context
import android.content.Intent

import com.elrilix.whitelabel.R

import java.util.concurrent.atomic.AtomicInteger

object NotificationUtil {

    const val TAG = "NotificationUtil"

    /**
     * Both counters start at 0 and live only in this process. The first value handed out is 1, and
     * values start over after a restart.
     */
    private val notificationId_ = AtomicInteger(0)
    private val pendingRequestCode_ = AtomicInteger(0)

    /**
     * incrementAndGet keeps the values distinct even when called from several threads.
     */
    fun getNotificationId(): Int = notificationId_.incrementAndGet()
    fun getPendingRequestCode(): Int = pendingRequestCode_.incrementAndGet()

    /**
     * False when the intent has no extras at all. Any entry under the type key counts, even a null
     * value.
     */
    fun isNotificationIntent(intent: Intent): Boolean {
        return intent.extras?.containsKey(Key.TYPE) ?: false
    }

    enum class AnswerType(val key: String) {
        PENDING_REVIEW("pr"),
        PENDING_APPROVAL("pa"),
        RESOLVED("cls"),
        YES("yes"),
        NO("no")
    }

    object Type {
        const val OPEN_ISSUE_COUNT = "open-issue-count"
        const val ISSUE_NOT_AVAILABLE = "issue-not-available-now"
        const val ISSUE_PENDING_APPROVAL = "issue-pending-approval"
        const val ISSUE_RESOLVED = "issue-resolved"
        const val ISSUE_ASSIGNED = "issue-assigned"
        const val ISSUE_CHANGED = "issue_changed"
    }

    object Channel {
        object Issue {
            const val ID = "ccs_issue_channel_id"

            fun getName(context: Context): String {
                return context.getString(R.string.issues_channel_name)
            }

            fun getDescription(context: Context): String {
                return context.getString(R.string.issues_channel_description)
            }
        }

        object OpenIssuesCounter {
            const val ID = "ccs_open_issues_counter_channel_id"

            fun getName(context: Context): String {
                return context.getString(R.string.open_issues_counter_channel_name)
            }

            fun getDescription(context: Context): String {
                return context.getString(R.string.open_issues_counter_channel_description)
            }
        }
    }

    object Key {
        const val TYPE = "type"
        const val TITLE = "notificationTitle"
        const val BODY = "notificationBody"
        const val ANSWER_TYPE = "answer_type"
        const val ANSWER_ID = "answer_id"
        const val NO = "no"
        const val COUNT = "count"
    }
}
