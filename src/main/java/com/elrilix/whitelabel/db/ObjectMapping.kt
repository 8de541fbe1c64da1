package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.boolean_
import com.elrilix.whitelabel.extensions.booleanSafe
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.model.ISO8601Date

internal fun Cursor.externalId() = longOrNull(CommonColumns.EXTERNAL_ID)
internal fun Cursor.updatedAt() = longOrNull(CommonColumns.UPDATED_AT)?.let(::ISO8601Date)
internal fun Cursor.dirty() = longOrNull(CommonColumns.DIRTY_AT)
internal fun Cursor.active() = booleanSafe(CommonColumns.ACTIVE)
internal fun Cursor.deleted() = boolean_(CommonColumns.DELETED)
