/*
 * Predicate that keeps only multi-answers whose reportFieldId is non-null.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ReportField2MultiAnswer

internal object PostDataManagerPostReportField2MultiAnswerClosure2 : (ReportField2MultiAnswer) -> Boolean {
    override fun invoke(it: ReportField2MultiAnswer) = it.reportFieldId != null
}
