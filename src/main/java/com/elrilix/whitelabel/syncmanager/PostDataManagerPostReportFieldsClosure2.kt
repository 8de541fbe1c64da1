/*
 * Predicate that keeps only report fields which already have a non-null externalReportId.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ReportField

internal object PostDataManagerPostReportFieldsClosure2 : (ReportField) -> Boolean {
    override fun invoke(it: ReportField): Boolean = it.externalReportId != null
}
