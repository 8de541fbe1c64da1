/*
 * Rebuilds a Project from the current cursor row, reading the columns that
 * ObjectMappingCompanionPROJECTClosure writes. The row's local id is passed in as _id.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.longList
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Project

internal object ObjectMappingCompanionPROJECTClosure2 : (ProjectTable.Companion, Cursor, Long?) -> Project {

    override operator fun invoke(table: ProjectTable.Companion, cursor: Cursor, id: Long?): Project {
        // Only externalId is asserted non-null. APP_PROJECT_UPDATED_AT is stored as a long and
        // becomes an ISO8601Date only when longOrNull returns a value. The id lists keep whatever
        // longList returns, null included.
        return Project(
            _id = id,
            id = cursor.externalId()!!,
            name = cursor.string(table.NAME),
            isActive = cursor.active(),
            isDeleted = cursor.deleted(),
            updatedAt = cursor.updatedAt(),
            appProjectUpdatedAt = cursor.longOrNull(table.APP_PROJECT_UPDATED_AT)?.let { ISO8601Date(it) },
            userIds = cursor.longList(table.USER_IDS),
            categoryIds = cursor.longList(table.CATEGORY_IDS),
            mobileFormIds = cursor.longList(table.FORM_IDS),
            toolboxTopicIds = cursor.longList(table.TOOLBOX_TOPIC_IDS)
        )
    }
}
