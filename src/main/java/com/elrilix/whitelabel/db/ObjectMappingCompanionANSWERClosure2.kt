/*
 * Rebuilds an Answer from the current Cursor row, taking the row id as a separate argument, and
 * reads the columns that ObjectMappingCompanionANSWERClosure writes. Nullable columns are replaced
 * by defaults, so the model gets non-null lists, a map and a boolean where it needs them.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor

import com.google.gson.reflect.TypeToken
import com.elrilix.whitelabel.extensions.boolean_
import com.elrilix.whitelabel.extensions.doubleOrNull
import com.elrilix.whitelabel.extensions.int_
import com.elrilix.whitelabel.extensions.isNull
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.ExternalAssigned
import com.elrilix.whitelabel.model.InternalAssigned
import com.elrilix.whitelabel.model.MetaInfo
import com.elrilix.whitelabel.model.Synchronised

/**
 * Each JSON column is read with a Gson TypeToken because a generic type such as
 * List<InternalAssigned> loses its element type at runtime. A NULL JSON column becomes an empty
 * list, or an empty mutable map for metadata.
 */
internal object ObjectMappingCompanionANSWERClosure2 : (AnswerTable.Companion, Cursor, Long?) -> Answer {
    /**
     * The arguments before metadata are positional, so their order must match the Answer
     * constructor, and moving one would shift every later value into the wrong parameter. For
     * example, a row whose SET_ID is NULL yields setId 0, and a NULL LAST_ANSWER_CHANGED yields
     * false without being read as a boolean.
     */
    override fun invoke(table: AnswerTable.Companion, cursor: Cursor, id: Long?) = Answer(
        id,
        cursor.externalId(),
        cursor.longOrNull(table.USER),
        cursor.dirty(),
        cursor.string(table.ANSWER).let { AnswerValue.fromDbValue(it) },
        cursor.longOrNull(table.OBSERVATION_ID),
        cursor.int_(table.SEVERITY),
        cursor.long_(table.QUESTION_ID),
        cursor.longOrNull(table.SET_ID) ?: 0,
        cursor.updatedAt(),
        cursor.string(table.CLIENT_OBJECT_KEY),
        cursor.doubleOrNull(table.LAT),
        cursor.doubleOrNull(table.LNG),
        cursor.doubleOrNull(table.LOCATION_ACCURACY),
        cursor.doubleOrNull(table.LOCATION_AGE),
        cursor.longOrNull(table.EXTERNAL_OBSERVATION_ID),
        cursor.stringOrNull(table.PARTY_OBSERVED),
        cursor.stringOrNull(table.REFERENCE),
        cursor.jsonOrNull<List<InternalAssigned>>(
            table.INTERNAL_ASSIGNEES,
            object : TypeToken<List<InternalAssigned>>() {}.type
        ) ?: emptyList(),
        cursor.jsonOrNull<List<ExternalAssigned>>(
            table.EXTERNAL_ASSIGNEES,
            object : TypeToken<List<ExternalAssigned>>() {}.type
        ) ?: emptyList(),
        listOf(),
        listOf(),
        cursor.jsonOrNull<List<Synchronised>>(
            table.SYNCHRONIZED,
            object : TypeToken<List<Synchronised>>() {}.type
        )
            ?: listOf(),
        cursor.stringOrNull(table.ASSIGNED_TO),
        metadata = cursor.jsonOrNull<Map<String, MetaInfo>>(
            table.METADATA,
            object : TypeToken<Map<String, MetaInfo>>() {}.type
        ) ?: mutableMapOf(),
        lastAnswerChanged = if (cursor.isNull(table.LAST_ANSWER_CHANGED)) false
        else cursor.boolean_(table.LAST_ANSWER_CHANGED)
    )
}
