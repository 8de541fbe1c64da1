/*
 * Collects the locally changed report data that still needs syncing into one list of
 * Synchronization items. Report fields and field-to-multi-answer rows are converted straight
 * through convertTo, while reports are filtered and built one by one through DBScanHelper. The
 * three queries are nested through flatMap, so each later query is subscribed once for every list
 * emitted by the step before it.
 */
package com.elrilix.whitelabel.synchelper.db.dirty

import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.util.convertTo
import com.elrilix.whitelabel.util.UseCase
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import rx.Observable

class LoadDirtyReportUseCase(val db: StorIOSQLite, private val dbScanHelper: DBScanHelper) : UseCase<Any, Observable<List<Synchronization>>>
{
    /**
     * The request argument is ignored. Items come in the order fields, then multi-answers, then
     * reports. For example, two fields, one answer and one kept report give four items in that
     * order.
     */
    override fun execute(request: Any): Observable<List<Synchronization>>
    {
        return getDirtyReportFields().flatMap { fields ->
            getDirtyReportField2MultiAnswers().flatMap { answers ->
                Observable.just(fields + answers)
            }
        }.flatMap {
            getDirtyReports().flatMap { reports ->
                Observable.just(it + reports)
            }
        }
    }

    private fun getDirtyReportFields(): Observable<List<Synchronization>>
    {
        return db.getOneListAsObservable(ReportField::class.java, ReportFieldTable.DIRTY_QUERY).flatMap { fields ->
            Observable.just(fields.convertTo())
        }
    }

    private fun getDirtyReportField2MultiAnswers(): Observable<List<Synchronization>>
    {
        return db.getOneListAsObservable(ReportField2MultiAnswer::class.java, ReportField2MultiAnswerTable.DIRTY_QUERY).flatMap { answers ->
            Observable.just(answers.convertTo())
        }
    }

    private fun getDirtyReports(): Observable<List<Synchronization>>
    {
        return db.getOneListAsObservable(Report::class.java, ReportTable.DIRTY_QUERY).flatMap { reports ->
            val synch = mutableListOf<Synchronization>()
            // Temporary reports are skipped, as is any report for which getReportWithTitle returns
            // null.
            reports.forEach { report ->
                if(!report.temporary)
                {
                    val dbScan = dbScanHelper.getReportWithTitle(report)
                    if(dbScan != null)
                    {
                        synch.add(dbScan)
                    }
                }
            }

            // toList passes on a new read-only list rather than the mutable list built above.
            Observable.just(synch.toList())
        }
    }
}
