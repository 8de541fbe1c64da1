/*
 * Describes the Images table and builds the StorIO queries that find images by one owner, by
 * several owners, by owner or external id, and by filename. Each lookup comes in a pair: one
 * returns every matching row, and an IgnoreDeleted variant adds IS_DELETED != 1. An owner is
 * identified by the ImageOwnerType's dbValue together with the owner's numeric id, bound as
 * arguments in that order.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.ImageOwnerType
import com.pushtorefresh.storio.sqlite.queries.Query

class ImageTable {
    companion object: TableCompanion() {
        override val TABLE_NAME = "Images"

        val EXTERNAL_CONTACT = Column("externalContact", "TEXT")
        val USER = Column("user", "TEXT")
        val OWNER_ID = Column("ownerId", "INTEGER NOT NULL")
        val OWNER_TYPE = Column("owner", "TEXT NOT NULL")
        val URL = Column("url", "TEXT")
        val FILENAME = Column("filename", "TEXT")
        val LAT = Column("lat", "REAL")
        val LNG = Column("lng", "REAL")
        val LOCATION_ACCURACY = Column("locationAccuracy", "REAL")
        val LOCATION_AGE = Column("locationAge", "REAL")
        val UPLOAD_AT = Column("uploadAT", "INTEGER")
        val IS_VISIBLE = Column("is_visible", "INTEGER")
        val IS_DELETED = Column("is_deleted", "INTEGER")
        val METADATA = Column("metadata", "TEXT")

        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.DIRTY_AT,
                USER,
                EXTERNAL_CONTACT,
                CommonColumns.ACTIVE,
                OWNER_ID, OWNER_TYPE,
                URL, FILENAME,
                LAT, LNG, LOCATION_ACCURACY, LOCATION_AGE,
                UPLOAD_AT,
                IS_VISIBLE,
                IS_DELETED,
                METADATA
        )

        /**
         * Type and id are bound by position, so the whereArgs order must follow the two
         * placeholders in the where clause.
         */
        fun ownerQuery(type: ImageOwnerType, ownerId: Long) = Query.builder().table(TABLE_NAME)
                .where("$OWNER_TYPE = ? AND $OWNER_ID = ?")
                .whereArgs(type.dbValue, ownerId)
                .build()
        fun ownerQueryIgnoreDeleted(type: ImageOwnerType, ownerId: Long) = Query.builder().table(TABLE_NAME)
                .where("$OWNER_TYPE = ? AND $OWNER_ID = ? AND $IS_DELETED != 1")
                .whereArgs(type.dbValue, ownerId)
                .build()

        /**
         * A null externalId binds -1, so the OR branch then matches only rows whose external id is
         * -1 and the owner pair decides the result.
         */
        fun ownerOrExternalQuery(type: ImageOwnerType, ownerId: Long, externalId: Long?) = Query.builder().table(TABLE_NAME)
                .where("($OWNER_TYPE = ? AND $OWNER_ID = ?) OR ${CommonColumns.EXTERNAL_ID} = ?")
                .whereArgs(type.dbValue, ownerId, externalId ?: -1)
                .build()

        /**
         * The deleted test is repeated inside both OR branches. Written once without parentheses,
         * it would apply to only one side, since AND binds tighter than OR.
         */
        fun ownerOrExternalQueryIgnoreDeleted(type: ImageOwnerType, ownerId: Long, externalId: Long?) = Query.builder().table(TABLE_NAME)
                .where("($OWNER_TYPE = ? AND $OWNER_ID = ? AND $IS_DELETED != 1) OR (${CommonColumns.EXTERNAL_ID} = ? AND $IS_DELETED != 1)")
                .whereArgs(type.dbValue, ownerId, externalId ?: -1)
                .build()

        /**
         * Only the type is bound; the owner ids are written into the SQL, so [3, 7] gives IN
         * (3,7). An empty list gives IN (), which SQLite accepts and which matches nothing.
         */
        fun ownersQuery(type: ImageOwnerType, ownerIds: List<Long>) = Query.builder().table(TABLE_NAME)
                .where("$OWNER_TYPE = ? AND $OWNER_ID IN (${ownerIds.joinToString(",")})")
                .whereArgs(type.dbValue)
                .build()

        fun ownersQueryIgnoreDeleted(type: ImageOwnerType, ownerIds: List<Long>) = Query.builder().table(TABLE_NAME)
                .where("$OWNER_TYPE = ? AND $IS_DELETED != 1 AND $OWNER_ID IN (${ownerIds.joinToString(",")})")
                .whereArgs(type.dbValue)
                .build()

        fun filenameQuery(filename: String) = Query.builder().table(TABLE_NAME)
                .where("$FILENAME = ?")
                .whereArgs(filename)
                .build()

        fun filenameQueryIgnoreDeleted(filename: String) = Query.builder().table(TABLE_NAME)
                .where("$FILENAME = ? AND $IS_DELETED != 1")
                .whereArgs(filename)
                .build()

        private const val DELETED_VALUE = 1

    }
}
