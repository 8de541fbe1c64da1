/*
 * Defines the SQLite schema for file attachments attached to other records, each identified by an
 * owner id plus an owner type stored as the type's dbValue. The query builders select attachments
 * for one owner or for a batch of owners. The IgnoreDeleted variants drop rows whose isDeleted
 * column equals DELETED_VALUE. Soft deletion is tracked in this table's own isDeleted column,
 * because COLUMNS does not include CommonColumns.DELETED.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.pushtorefresh.storio.sqlite.queries.Query

class FileAttachmentTable {
    companion object : TableCompanion(){
        /**
         * Value of isDeleted that marks a removed attachment; it is inlined into the SQL text
         * rather than bound as an argument.
         */
        const val DELETED_VALUE = 1
        override val TABLE_NAME: String = "FileAttachments"

        val NAME = Column("name", "TEXT")
        val SIZE = Column("size", "REAL")
        val EXTENSION = Column("extension", "TEXT")
        val MIME_TYPE = Column("mimeType", "TEXT")
        val PATH = Column("path", "TEXT")
        val URL = Column("url", "TEXT")
        val USER = Column("user", "TEXT")
        val OWNER_ID = Column("ownerId", "INTEGER NOT NULL")
        val OWNER_TYPE = Column("ownerType", "TEXT NOT NULL")
        val UPLOADED_AT = Column("uploadedAt", "INTEGER")
        val LAT = Column("lat", "REAL")
        val LNG = Column("lng", "REAL")
        val EXTERNAL_CONTACT = Column("externalContact", "TEXT")
        val LOCATION_ACCURACY = Column("locationAccuracy", "REAL")
        val LOCATION_AGE = Column("locationAge", "REAL")
        val IS_DELETED = Column("isDeleted", "INTEGER")
        val METADATA = Column("metadata", "TEXT")

        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.DIRTY_AT,
                CommonColumns.ACTIVE,
                NAME,
                SIZE,
                EXTENSION,
                MIME_TYPE,
                PATH,
                URL,
                USER,
                OWNER_ID,
                OWNER_TYPE,
                UPLOADED_AT,
                LAT,
                LNG,
                EXTERNAL_CONTACT,
                LOCATION_ACCURACY,
                LOCATION_AGE,
                IS_DELETED,
                METADATA
        )

        /**
         * Both owner id and type must match; deleted rows are not filtered out here.
         */
        fun ownerQuery(ownerId: Long, type: FileAttachmentOwnerType): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$OWNER_ID = ? AND $OWNER_TYPE = ?")
                    .whereArgs(ownerId, type.dbValue)
                    .build()
        }

        /**
         * Owner ids are joined into a literal IN list, so [4, 9] becomes IN (4,9), while only the
         * type is bound.
         */
        fun ownersQuery(
            ownerIds: List<Long>,
            type: FileAttachmentOwnerType,
        ): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$OWNER_ID IN (${ownerIds.joinToString(",")}) AND $OWNER_TYPE = ?")
                    .whereArgs(type.dbValue)
                    .build()
        }

        /**
         * Same filter as ownersQuery, but it returns at most one matching row, whichever the
         * database yields first, since no ordering is set.
         */
        fun ownersQueryWithLimit(ownerIds: List<Long>, type: FileAttachmentOwnerType): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$OWNER_ID IN (${ownerIds.joinToString(",")}) AND $OWNER_TYPE = ?")
                    .whereArgs(type.dbValue)
                    .limit(1)
                    .build()
        }

        /**
         * Rows whose isDeleted is NULL also fail the != test under SQL's three-valued logic, so
         * only rows with a non-null value other than 1 are returned.
         */
        fun ownerQueryIgnoreDeleted(ownerId: Long, type: FileAttachmentOwnerType): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$OWNER_ID = ? AND $OWNER_TYPE = ? AND $IS_DELETED != $DELETED_VALUE")
                    .whereArgs(ownerId, type.dbValue)
                    .build()
        }

        /**
         * Batch form of ownerQueryIgnoreDeleted, built with the same literal IN list as
         * ownersQuery.
         */
        fun ownersQueryIgnoreDeleted(
            ownerIds: List<Long>,
            type: FileAttachmentOwnerType,
        ): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$OWNER_TYPE = ? AND $IS_DELETED != $DELETED_VALUE AND $OWNER_ID IN (${ownerIds.joinToString(",")})")
                    .whereArgs(type.dbValue)
                    .build()
        }
    }
}
