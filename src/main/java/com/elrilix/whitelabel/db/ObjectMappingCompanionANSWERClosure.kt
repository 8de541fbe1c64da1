/*
 * Copies an Answer's fields into a ContentValues row keyed by AnswerTable column names so the row
 * can be stored. ObjectMappingCompanionANSWERClosure2 reads the same columns back to rebuild an
 * Answer.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor

import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.Answer

internal object ObjectMappingCompanionANSWERClosure : (ContentValues, AnswerTable.Companion, Answer, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: AnswerTable.Companion, model: Answer, cursor: Cursor?) {
        // Only a non-null observation id is put. A null one leaves the OBSERVATION_ID column out
        // of these values instead of writing NULL into it.
        model.observationId?.also { values.put(table.OBSERVATION_ID, it) }
        values.put(table.USER, model.user)
        values.put(table.EXTERNAL_OBSERVATION_ID, model.externalObservationId)
        // The answer is stored as its dbValue, and the reader turns that string back with
        // AnswerValue.fromDbValue.
        values.put(table.ANSWER, model.answer.dbValue)
        values.put(table.SEVERITY, model.severity)
        values.put(table.QUESTION_ID, model.externalQuestionId)
        values.put(table.SET_ID, model.setId)
        values.put(table.PARTY_OBSERVED, model.partyObserved)
        values.put(table.REFERENCE, model.reference)
        values.putJson(table.EXTERNAL_ASSIGNEES, model.externalAssignes)
        values.putJson(table.SYNCHRONIZED, model.synchFlags)
        values.put(table.ASSIGNED_TO, model.assignedTo)
        values.put(table.CLIENT_OBJECT_KEY, model.clientObjectKey)
        values.put(table.LAT, model.lat)
        values.put(table.LNG, model.lng)
        values.put(table.LOCATION_ACCURACY, model.locationRadius)
        values.put(table.LOCATION_AGE, model.locationAge)
        values.putJson(table.METADATA, model.metadata)
        values.put(table.LAST_ANSWER_CHANGED, model.lastAnswerChanged)
    }
}
