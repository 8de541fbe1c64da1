/*
 * Binds the TextModelCompanion columns and answer queries to the ToolboxNotes table.
 */
package com.elrilix.whitelabel.db

class ToolboxNoteTable {
    companion object : TextModelCompanion() {
        override val TABLE_NAME = "ToolboxNotes"
    }
}
