/*
 * Attaches to each given report field its links to multi-answer entries. All links for the whole
 * batch are loaded in one blocking query, then split per field in memory.
 */
package com.elrilix.whitelabel.domain.form

import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class LinkMultiAnswerToReportFieldsUseCase(val db: StorIOSQLite, val reportFields: List<ReportField>) : BaseUseCase() {

    override fun run() {
        // Ids are gathered in two lists, one from _id and one from id; fields with a null value
        // are skipped in that list.
        val remoteRelFields = reportFields
                .filter({ it._id != null })
                .map({ it._id!! })

        val localRelFields = reportFields
                .filter({ it.id != null })
                .map({ it.id!! })

        val links = db.getListBlocking(ReportField2MultiAnswer::class.java,
                ReportField2MultiAnswerTable.reportFieldQuery(remoteRelFields, localRelFields))

        // Each field keeps the links whose localReportFieldId equals its _id; a field with a null
        // _id can only match links whose localReportFieldId is also null.
        for (reportField in reportFields) {
            //filter multiAnswerId so we don't get any multiChoice answers
            reportField.multiAnswers = links.filter{ it.multiAnswerId != null && it.localReportFieldId == reportField._id}
        }
    }
}
