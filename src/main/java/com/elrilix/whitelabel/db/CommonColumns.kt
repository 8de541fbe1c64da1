/*
 * Holds Column definitions reused by many tables, so each table lists the same name and SQL type
 * for ids, dirty, active, update and deleted state.
 */
package com.elrilix.whitelabel.db

class CommonColumns {
    companion object {
        /**
         * Auto-incrementing local row key, distinct from EXTERNAL_ID, which holds the server id.
         */
        val _ID = Column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL")
        val EXTERNAL_ID = Column("externalId", "INTEGER")
        val DIRTY_AT = Column("dirtyAt", "INTEGER")
        val ACTIVE = Column("active", "INTEGER")
        val UPDATED_AT = Column("updatedAt", "INTEGER")
        /**
         * The DEFAULT 0 lets DbOpenHelper add this NOT NULL column to existing tables with ALTER
         * TABLE, since SQLite fills old rows with the default.
         */
        val DELETED = Column("deleted", "INTEGER NOT NULL DEFAULT 0")
    }
}
