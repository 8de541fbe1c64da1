/*
 * Pairs a report with the form it was filled from, copying ids and metadata from both through
 * constructor defaults. It also records which form fields hold the report title and the file
 * attachments.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.model.FormFieldType
import com.elrilix.whitelabel.model.Report
import java.util.Date

/**
 * Defaults run at construction, so a null report._id or form.id throws, and a null report.id
 * becomes -1.
 */
data class ReportFormPair(
        val report: Report, val form: Form,
        val reportId: Long = report._id!!,
        val externalReportId: Long = report.id ?: -1,
        val temporary: Boolean = report.temporary,
        val notCompleted: Boolean = report.visible,
        val formId: Long = form.id!!,
        val name: String = form.name,
        val createdAt: Date = report.createdAt,
        var synchronized: Boolean = true,
        var hasFiles: Boolean = false){
    var formReportTitleId : Long? = null
    var formReportFileIds : MutableSet<Long> =  HashSet()

    /**
     * If several fields have type REPORT_TITLE, the last one wins.
     */
    init{
        form.fields.forEach {
            if(it.type === FormFieldType.REPORT_TITLE){
                formReportTitleId = it.id
            }else if(it.type === FormFieldType.FILE_ATTACHMENTS){
                formReportFileIds.add(it.id)
            }
        }
    }

    var reportTitle: String? = null
    fun setTitle(title: String?){
        reportTitle = title
        // Only null or "" falls back to the generated title. A whitespace-only title such as " "
        // is kept.
        if(title != null && !title.isEmpty()) return

        reportTitle = "${form.name} - ${report.createdAt.toSimpleString()}"
    }
}
