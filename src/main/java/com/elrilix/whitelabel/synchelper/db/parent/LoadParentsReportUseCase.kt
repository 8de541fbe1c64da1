/*
 * Extends a list of synchronization entries with the parent records it names as owners, in two
 * rounds: first report fields, then reports. Each round collects owner ids from the current
 * entries and queries the database through StorIOSQLite. It turns the rows it finds into entries
 * through DBScanHelper and puts them ahead of the given ones.
 */
package com.elrilix.whitelabel.synchelper.db.parent

import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.util.convertRootTo
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadParentsReportUseCase(
  val db: StorIOSQLite,
  private val dbScanHelper: DBScanHelper
) : BaseLoadParentsUseCase() {
  /**
   * The report round runs on the output of the report field round, so the entries just added for
   * report fields are also scanned for report owners.
   */
  override fun execute(request: List<Synchronization>): Observable<List<Synchronization>> {
    return getParentReportField(request)
        .flatMap { Observable.just(it) }
        .flatMap { getParentReport(it)
            .flatMap { Observable.just(it) }
        }
  }

  /**
   * Owners that are already entries are skipped. With A (type REPORT_FIELD, localId 5), B (owner
   * REPORT_FIELD 5) and C (owner REPORT_FIELD 7), ids ends as [7]. Repeated owner ids stay, and
   * nulls are dropped only when the query is built.
   */
  private fun getParentReportField(items: List<Synchronization>): Observable<List<Synchronization>> {
    val type = SynchronizationType.REPORT_FIELD
    val ids = items.filter {
      it.ownerType == type
    }.map {
      it.ownerId
    }.toMutableList()
    ids.removeAll(items.filter { it.type == type }
        .map { it.localId })

    // External owner ids are reduced the same way, against externalId, apart from the local ids.
    val externalIds = items.filter {
      it.ownerType == type
    }.map {
      it.exOwnerId
    }.toMutableList()
    externalIds.removeAll(items.filter { it.type == type }
        .map { it.externalId })
    return db.getOneListAsObservable(ReportField::class.java, ReportFieldTable.idsExternalIdsQuery(ids.filterNotNull(), externalIds.filterNotNull())).flatMap<List<Synchronization>> {
      it.convertRootTo(dbScanHelper)
      // New entries come first, followed by every input entry unchanged.
      Observable.just(it.convertRootTo(dbScanHelper) + items)
    }
  }
  private fun getParentReport(items: List<Synchronization>): Observable<List<Synchronization>> {
    val type = SynchronizationType.REPORT
    val ids = items.filter {
      it.ownerType == type
    }.map {
      it.ownerId
    }.toMutableList()
    ids.removeAll(items.filter { it.type == type }
        .map { it.localId })

    val externalIds = items.filter {
      it.ownerType == type
    }.map {
      it.exOwnerId
    }.toMutableList()
    externalIds.removeAll(items.filter { it.type == type }
        .map { it.externalId })
    return db.getOneListAsObservable(Report::class.java, ReportTable.idsExternalIdsQuery(ids.filterNotNull(), externalIds.filterNotNull())).flatMap<List<Synchronization>> {
      val ret = mutableListOf<Synchronization>()
      // Rows for which the helper returns null are left out.
      ret.addAll(
          it.mapNotNull { dbScanHelper.getReportWithTitle(it) }
      )
      Observable.just(ret + items)
    }
  }
}
