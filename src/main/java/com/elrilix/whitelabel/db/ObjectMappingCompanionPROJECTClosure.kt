/*
 * Fills ContentValues with a Project's columns before a project-table row is written. It writes
 * the columns that ObjectMappingCompanionPROJECTClosure2 reads back.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.Project

internal object ObjectMappingCompanionPROJECTClosure : (ContentValues, ProjectTable.Companion, Project, Cursor?) -> Unit {

    override operator fun invoke(values: ContentValues, table: ProjectTable.Companion, model: Project, cursor: Cursor?) {
        // NAME is always put.
        values.put(table.NAME, model.name)

        // Each nullable field is put only when set. A null leaves the column out of the values, so
        // an update keeps the stored value and an insert gets the table default.
        model.updatedAt?.let { values.put(CommonColumns.UPDATED_AT, it) }
        model.appProjectUpdatedAt?.let { values.put(table.APP_PROJECT_UPDATED_AT, it) }
        model.userIds?.let { values.put(table.USER_IDS, it) }
        model.categoryIds?.let { values.put(table.CATEGORY_IDS, it) }
        model.mobileFormIds?.let { values.put(table.FORM_IDS, it) }
        model.toolboxTopicIds?.let { values.put(table.TOOLBOX_TOPIC_IDS, it) }
    }
}
