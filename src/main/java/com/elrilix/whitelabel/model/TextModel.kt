package com.elrilix.whitelabel.model

/**
 * Display/text DB model, e.g. ToolboxNote.
 */
interface TextModel: DirtyStateDbModel, DeleteableModel, Comparable<TextModel> {
    val author: Author?
    val answerId: Long?
    var externalContact: ExternalContact?
    var text: String
    val updatedAt: ISO8601Date?
    val createdAt: ISO8601Date?

    // a = b i.f.f. a.compare(b) == 0
    // a < b => a.compare(b) < 0
    override fun compareTo(other: TextModel): Int {
        // Comparator ordering: by text, then not deleted < deleted, not dirty < dirty, (dirty compared by time)
        val chars = text.compareTo(other.text)
        // Text order is case-sensitive, so "B" sorts before "a".
        if (chars != 0) return chars

        // Boolean ordering puts false first, so a non-deleted entry sorts before a deleted one
        // with equal text.
        val del = isDeleted.compareTo(other.isDeleted)
        if (del != 0) return del

        // An entry that was never dirtied sorts first; two dirty entries order by dirtyAt,
        // earliest first.
        if (dirtyAt == null && other.dirtyAt != null) {
            return -1
        } else if (dirtyAt != null && other.dirtyAt == null) {
            return 1
        } else if (dirtyAt != null) {
            return dirtyAt!!.compareTo(other.dirtyAt!!)
        } else {
            // both null, i.e. they should be equal
            return 0
        }
    }
}
