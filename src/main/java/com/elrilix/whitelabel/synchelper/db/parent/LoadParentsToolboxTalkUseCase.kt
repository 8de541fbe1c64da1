/*
 * Adds to a list of synchronization entries the toolbox talks named as owners that are not yet
 * entries themselves, using one database query through StorIOSQLite and DBScanHelper.
 */
package com.elrilix.whitelabel.synchelper.db.parent

import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadParentsToolboxTalkUseCase(val db: StorIOSQLite,
                                    private val dbScanHelper: DBScanHelper

) : BaseLoadParentsUseCase() {
  override fun execute(request: List<Synchronization>): Observable<List<Synchronization>> {
    return getParentToolboxTalk(request)
        .flatMap { Observable.just(it) }
  }
  /**
   * Owner ids come from entries whose ownerType is TOOLBOX_TALK, minus the localId of entries of
   * that type. External ids are reduced against externalId in the same way. removeAll drops every
   * match, so an owner that is present removes all of its repeats.
   */
  private fun getParentToolboxTalk(items: List<Synchronization>): Observable<List<Synchronization>> {
    val type = SynchronizationType.TOOLBOX_TALK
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
    return db.getOneListAsObservable(ToolboxTalk::class.java, ToolboxTalkTable.idsExternalIdsQuery(ids.filterNotNull(), externalIds.filterNotNull())).flatMap<List<Synchronization>> {
      val ret = mutableListOf<Synchronization>()
      // Rows for which the helper returns null are left out, and the rest go ahead of the
      // unchanged input entries.
      ret.addAll(
          it.mapNotNull { dbScanHelper.getToolboxTalkWithTitle(it) }
      )
      Observable.just(ret + items)
    }
  }
}
