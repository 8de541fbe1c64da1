/*
 * Routes a push data payload by its "type" entry. Open issue counts go to the count use case, and
 * every other type, including a missing one, becomes an issue notification.
 */
package com.elrilix.whitelabel.domain.notification

import com.elrilix.whitelabel.domain.notification.count.CountNotificationUseCase
import com.elrilix.whitelabel.util.NotificationUtil
import javax.inject.Inject

class HandleMessageDataUseCase @Inject constructor(
    private val countNotificationUseCase: CountNotificationUseCase,
    private val issueNotifyUseCase: IssueNotifyUseCase,
) {

    fun run(data: Map<String, String>) {
        val type = data["type"]
        val answerType = data["answer_type"]

        when (type) {
            "open-issue-count" -> {
                countNotificationUseCase.run(data)
            }
            else -> {
                // Whether or not answer_type is one of the listed keys, null included, the data
                // goes to issueNotifyUseCase, which picks the notification type from it.
                if (answerType == NotificationUtil.AnswerType.RESOLVED.key ||
                    answerType == NotificationUtil.AnswerType.NO.key ||
                    answerType == NotificationUtil.AnswerType.PENDING_APPROVAL.key ||
                    answerType == NotificationUtil.AnswerType.YES.key ||
                    answerType == NotificationUtil.AnswerType.PENDING_REVIEW.key
                ) {
                    issueNotifyUseCase.run(data)
                } else {
                    issueNotifyUseCase.run(data)
                }
            }
        }
    }

}
