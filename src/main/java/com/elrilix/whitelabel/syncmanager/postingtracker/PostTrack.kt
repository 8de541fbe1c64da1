/*
 * Records that one local row is being posted and when it was last sent, so callers can tell
 * whether that attempt is still active. Equality and hash use only localId.
 */
package com.elrilix.whitelabel.syncmanager.postingtracker

import com.elrilix.whitelabel.db.ImageTable

data class PostTrack(
    val type: String,
    val localId: Long,
    var lastSyncTime: Long = System.currentTimeMillis()
) : Comparable<PostTrack> {
    // Image posts get a longer window before they are considered stale.
    fun isActivePosting() = if (type == ImageTable.TABLE_NAME)
        System.currentTimeMillis() - lastSyncTime < WAIT_TIME
    else
        System.currentTimeMillis() - lastSyncTime < SHORT_WAIT_TIME

    // Ordered by local id, then by last sync time for the same id.
    override fun compareTo(other: PostTrack): Int {
        // Ids decide the order, and equal ids fall back to sync times, so id 5 at time 100 sorts
        // before id 5 at time 200.
        val thisId = if (localId == other.localId)
            lastSyncTime
        else
            localId
        val otherId = if (localId == other.localId)
            other.lastSyncTime
        else
            other.localId

        return if (thisId < otherId) -1 else if (thisId == otherId) 0 else +1
    }

    override fun equals(other: Any?): Boolean {
        return if (other is PostTrack) {
            other.localId == localId
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Truncates the id to Int, which matches equals using localId alone.
        return localId.toInt()
    }

    companion object {
        private const val WAIT_TIME = 330000.0
        private const val SHORT_WAIT_TIME = 198000.00000000003
    }
}
