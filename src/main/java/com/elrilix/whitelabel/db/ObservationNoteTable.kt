/*
 * Names the ObservationNotes table; everything else comes from TextModelCompanion.
 */
package com.elrilix.whitelabel.db

class ObservationNoteTable {
	companion object : TextModelCompanion() {
		override val TABLE_NAME = "ObservationNotes"
	}
}
