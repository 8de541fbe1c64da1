/*
 * Defines the SQLite schema for files, each belonging to a cabinet and optionally a project, and
 * builds queries that list active, non-deleted files visible in a project. A row with a NULL
 * projectId or cabinetId matches whatever project or folder is requested.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class FileTable {
    companion object : TableCompanion() {
        override val TABLE_NAME = "Files"

        val TITLE = Column("title", "TEXT NOT NULL")
        val FILE_ID = Column("fileId", "INTEGER NOT NULL")
        val CABINET_ID = Column("cabinetId", "INTEGER NOT NULL")
        val PROJECT_ID = Column("projectId", "INTEGER")
        val FILE_URL = Column("fileUrl", "TEXT NOT NULL")
        val LAT = Column("lat", "REAL")
        val LNG = Column("lng", "REAL")

        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.ACTIVE,
                CommonColumns.DELETED,
                CommonColumns.UPDATED_AT,
                TITLE, FILE_ID,
                CABINET_ID,
                PROJECT_ID,
                FILE_URL,
                LAT,
                LNG
        )

        /**
         * A null project id is bound as 0, so null gives args (0, 1, 0) and returns rows whose
         * projectId is 0 or NULL; results sort by title.
         */
        fun filesForProjectQuery(externalProjectId: Long?): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("${CommonColumns.DELETED} = ? AND ${CommonColumns.ACTIVE} = ? AND ($PROJECT_ID = ? OR $PROJECT_ID"
                            + " IS NULL)")
                    .whereArgs(0L, 1L, externalProjectId ?: 0L)
                    .orderBy(TITLE.name)
                    .build()
        }

        /**
         * The ordering is appended inside the where text as ORDER BY title COLLATE NOCASE, which
         * makes the sort case-insensitive; a null folder id is bound as 0, like the project id.
         */
        fun filesForProjectInFolderQuery(externalProjectId: Long?, folderId: Long?): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("${CommonColumns.DELETED} = ? AND ${CommonColumns.ACTIVE} = ? AND ($PROJECT_ID = ? OR $PROJECT_ID"
                            + " IS NULL) AND ($CABINET_ID = ? OR $CABINET_ID IS NULL) ORDER BY ${TITLE.name} COLLATE NOCASE")
                    .whereArgs(0L, 1L, externalProjectId ?: 0L, folderId ?: 0L)
                    .build()
        }
    }
}
