/*
 * Defines the Signatures table's columns and builds queries that find signatures by their owner.
 * An owner is identified by a type, stored through its dbValue, together with an id. Each lookup
 * comes in two forms: one that returns every matching row and one that leaves out rows flagged
 * deleted. The single-owner queries bind both values as arguments. The multi-owner queries bind
 * only the type.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.SignatureOwnerType
import com.pushtorefresh.storio.sqlite.queries.Query

class SignatureTable {
    companion object: TableCompanion() {
        /**
         * Written straight into the SQL text, so it is a literal in the query rather than a bound
         * argument.
         */
        private const val DELETED_VALUE = 1
        override val TABLE_NAME = "Signatures"

        val NAME = Column("name", "TEXT")
        val OWNER_ID = Column("ownerId", "INTEGER NOT NULL")
        val OWNER_TYPE = Column("owner", "TEXT NOT NULL")
        val EXTERNAL_IMAGE_ID = Column("externalImageId", "INTEGER")
        val IS_DELETED = Column("is_deleted", "INTEGER")
        val METADATA = Column("metadata", "TEXT")

        /**
         * Returns matching rows whatever their IS_DELETED value, including deleted ones.
         */
        fun ownerQuery(type: SignatureOwnerType, ownerId: Long): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$OWNER_TYPE = ? AND $OWNER_ID = ?")
                    .whereArgs(*arrayOf(type.dbValue, ownerId))
                    .build()
        }

        /**
         * Rows whose is_deleted is NULL also fail the != test, so they are left out together with
         * deleted ones.
         */
        fun ownerQueryIgnoreDeleted(type: SignatureOwnerType, ownerId: Long): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$OWNER_TYPE = ? AND $OWNER_ID = ? AND $IS_DELETED != $DELETED_VALUE")
                    .whereArgs(*arrayOf(type.dbValue, ownerId))
                    .build()
        }

        /**
         * The owner ids are joined into the SQL text, so whereArgs holds only the type. An empty
         * list matches nothing.
         */
        fun ownersQuery(type: SignatureOwnerType, ownerIds: List<Long>): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$OWNER_TYPE = ? AND $OWNER_ID IN (${ownerIds.joinToString(",")})")
                    .whereArgs(*arrayOf(type.dbValue))
                    .build()
        }
        /**
         * Combines the deleted filter of ownerQueryIgnoreDeleted with the inline id list of
         * ownersQuery.
         */
        fun ownersQueryIgnoreDeleted(type: SignatureOwnerType, ownerIds: List<Long>): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$OWNER_TYPE = ? AND $IS_DELETED != $DELETED_VALUE AND $OWNER_ID IN (${ownerIds.joinToString(",")})")
                    .whereArgs(*arrayOf(type.dbValue))
                    .build()
        }

        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.DIRTY_AT,
                NAME,
                OWNER_ID,
                OWNER_TYPE,
                EXTERNAL_IMAGE_ID,
                IS_DELETED,
                METADATA
        )
    }
}
