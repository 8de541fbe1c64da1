/*
 * Declares the ToolboxTopic table. It has shared id, update, deleted and active columns plus five
 * required text columns for a topic's content.
 */
package com.elrilix.whitelabel.db

class ToolboxTopicTable {
    companion object : TableCompanion() {
        val NAME = Column("name", "TEXT NOT NULL")
        val SUMMARY = Column("summary", "TEXT NOT NULL")
        val IMPORTANCE = Column("importance", "TEXT NOT NULL")
        val CONSIDER = Column("consider", "TEXT NOT NULL")
        val DISCUSSION = Column("discussion", "TEXT NOT NULL")

        override val TABLE_NAME = "ToolboxTopic"
        /**
         * Only EXTERNAL_ID, UPDATED_AT, DELETED and ACTIVE come from CommonColumns. The five topic
         * columns follow in the order declared.
         */
        override val COLUMNS: List<Column> = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.UPDATED_AT,
                CommonColumns.DELETED,
                CommonColumns.ACTIVE,
                NAME,
                SUMMARY,
                IMPORTANCE,
                CONSIDER,
                DISCUSSION
        )
    }
}
