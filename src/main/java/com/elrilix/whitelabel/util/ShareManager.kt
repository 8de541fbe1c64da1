/*
 * Builds public share links from each supported model type's path segment and its clientObjectKey,
 * placed under baseURL/share.
 */
package com.elrilix.whitelabel.util

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.BatchReportResponse
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.SafetyTopic
import com.elrilix.whitelabel.model.ToolboxTalk

class ShareManager(val baseURL: String) {

    fun<T> shareURL(model: T): String {
        // For example, a Lesson with key abc gives "$baseURL/share/lesson/abc". Any other type,
        // including null, throws.
        val endpoint = when (model) {
            is Lesson -> "lesson/${model.clientObjectKey}"
            is Answer -> "answer/${model.clientObjectKey}"
            is Report -> "report/${model.clientObjectKey}"
            is BatchReportResponse -> "batch_report/${model.clientObjectKey}"
            is Observation -> "observation/${model.clientObjectKey}"
            is SafetyTopic -> "news/${model.clientObjectKey}"
            is ToolboxTalk -> "toolbox/${model.clientObjectKey}"
            else ->
                throw RuntimeException("Invalid model for sharing: $model")
        }

        // A trailing slash on baseURL would produce a double slash here.
        return "$baseURL/share/$endpoint"
    }
}
