/*
 * Defines the Synchronizations table schema and its StorIO lookup queries. TableCompanion supplies
 * the table creation and the id-based queries. The functions here select rows by dirty state, by
 * type with local id, or by owner.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.queries.Query

class SynchronizationTable {
    companion object: TableCompanion() {
        override val TABLE_NAME = "Synchronizations"

        val TYPE = Column("type", "TEXT")
        val LOCAL_ID = Column("localId", "INTEGER NOT NULL")
        val OWNER_TYPE = Column("ownerType", "TEXT")
        val OWNER_ID = Column("ownerId", "INTEGER")
        val EXTERNAL_OWNER_ID = Column("externalOwnerId", "INTEGER")
        val NAME = Column("name", "TEXT")
        val SYNCH_TIME = Column("synchTime", "INTEGER")
        val STATUS = Column("status", "INTEGER")

        override val COLUMNS = listOf(
                TYPE,
                LOCAL_ID,
                CommonColumns.EXTERNAL_ID,
                CommonColumns.DIRTY_AT,
                OWNER_TYPE,
                OWNER_ID,
                EXTERNAL_OWNER_ID,
                NAME,
                SYNCH_TIME,
                STATUS
        )

        /**
         * Selects rows that have a positive DIRTY_AT value, which is the same condition as the
         * inherited DIRTY_QUERY.
         */
        fun isDirty() = Query.builder().table(TABLE_NAME).where("${CommonColumns.DIRTY_AT} IS NOT NULL AND ${CommonColumns.DIRTY_AT} > 0").build()

        /**
         * The type's dbValue and the local id are both bound as arguments, so a row must match on
         * both.
         */
        fun typeIdQuery(type: SynchronizationType, localId: Long) = Query.builder()
                .table(TABLE_NAME)
                .where("$TYPE = ? AND $LOCAL_ID = ?")
                .whereArgs(type.dbValue, localId)
                .build()

        fun ownerQuery(type: SynchronizationType, ownerId: Long) = Query.builder()
                .table(TABLE_NAME)
                .where("$OWNER_TYPE = ? AND $OWNER_ID = ?")
                .whereArgs(type.dbValue, ownerId)
                .build()

        /**
         * The owner ids are written into the SQL text joined by commas, so [3, 8] gives "IN
         * (3,8)". Only the type value is bound as an argument.
         */
        fun ownersQuery(type: SynchronizationType, ownerIds: List<Long>) = Query.builder()
                .table(TABLE_NAME)
                .where("$OWNER_TYPE = ? AND $OWNER_ID IN (${ownerIds.joinToString(",")})")
                .whereArgs(type.dbValue)
                .build()
    }
}
