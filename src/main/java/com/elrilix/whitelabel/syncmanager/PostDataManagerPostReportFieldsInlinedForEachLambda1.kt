/*
 * Decides whether the captured report field is posted along with its gathered child lists. When
 * reportFieldDirtyChildIds returns an empty result, the field is posted and the server's reply is
 * written back through updateReportFields. Otherwise nothing is posted. Both branches clear the
 * field's posting-tracker entry.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.Sixternion
import com.elrilix.whitelabel.model.Sketch

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostReportFieldsInlinedForEachLambda1(
        private val parentField: ReportField,
        private val manager: PostDataManager
) : Func1<Sixternion<List<Image>, List<Signature>, List<Sketch>, List<Image>, List<ReportField2MultiAnswer>,
        List<FileAttachment>>, Observable<*>> {
    override fun call(sixternion: Sixternion<List<Image>, List<Signature>, List<Sketch>,
            List<Image>, List<ReportField2MultiAnswer>, List<FileAttachment>>): Observable<*> {
        return if (manager.reportFieldDirtyChildIds(parentField).isEmpty()) {
            // Only the first, second, third, fourth and sixth lists are sent, so the fifth
            // (multi-answers) is left out; the tracker entry is cleared after the post-and-update
            // chain completes or errors.
            manager.service.postReportField(parentField, sixternion.first, sixternion.second, sixternion.third, sixternion.fourth, sixternion.sixth).flatMap { updatedReportField ->
                manager.updateReportFields(parentField, updatedReportField)
            }.doOnTerminate {
                manager.postingTracker.removePosting(parentField, ReportFieldTable.Companion)
            }
        } else {
            // With dirty children still pending, the entry is cleared at once and the input tuple
            // is re-emitted unchanged, so downstream receives the Sixternion instead of an update
            // result.
            manager.postingTracker.removePosting(parentField, ReportFieldTable.Companion)
            Observable.just(sixternion)
        }
    }
}
