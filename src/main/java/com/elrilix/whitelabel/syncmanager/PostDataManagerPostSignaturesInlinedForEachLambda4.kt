/*
 * Rx mapper that, for a signature, marks the signature's owner row dirty through the manager. The
 * owner's model class and table are looked up from the signature's owner type, so one mapper
 * serves every owner kind that signatureTableData supports.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.Signature
import com.pushtorefresh.storio.sqlite.operations.put.PutResult
import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostSignaturesInlinedForEachLambda4(
        val manager: PostDataManager
): Func1<Signature, Observable<PutResult>> {
    override fun call(signature: Signature): Observable<PutResult> {
        val ownerTableData = manager.signatureTableData(signature.ownerType)

        val dummyReport = manager.db.getBlocking(ReportField::class.java, ReportFieldTable.idQuery(signature.ownerId!!))

        // signature.ownerId!! throws if the signature has no owner. Because of generic erasure,
        // the cast to Class<DirtyStateDbModel> is unchecked, so it does not verify the class at
        // this point.
        return manager.markObjectDirty(signature.ownerId!!, ownerTableData.cls as Class<DirtyStateDbModel>, ownerTableData.table).doOnNext {
            val updatedDummyReport = manager.db.getBlocking(ReportField::class.java, ReportFieldTable.idQuery(signature._id!!))
        }
    }
}
