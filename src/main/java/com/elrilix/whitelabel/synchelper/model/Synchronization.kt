/*
 * Holds one row's synchronization identity and status, built either directly or from a
 * DirtyStateDbModel through the secondary constructor, which copies the model's _id into localId
 * and its id into externalId. Status combines server sync, unsynchronized leafs and dirtyAt, read
 * with rising strictness by isDataSynchronized and isSynchronized. equals and hashCode compare by
 * type, a matching id and these flags instead of every field.
 */
package com.elrilix.whitelabel.synchelper.model

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.util.JsonIgnore
import kotlin.jvm.Volatile

/**
 * Synchronization entry.
 *
 * Represents a row to be synchronized.
 *
 */

data class Synchronization(
    override var _id: Long?,
    var type: SynchronizationType,
    @Volatile override var dirtyAt: Long?,
    var localId: Long?,
    var externalId: Long? = null,
    @JsonIgnore var ownerType: SynchronizationType?,
    var ownerId: Long?,
    var exOwnerId: Long? = null, // external Owner ID
    var name: String? = null,
    var isDataSynchronizedWithServer: Boolean = false,
    var time: Long = System.currentTimeMillis(),
    override var id: Long? = null
) : DirtyStateDbModel {
    /**
     * Declared in the body, outside the primary constructor, so it starts false in each new
     * instance and copy() does not carry it over.
     */
    var hasUnSynchronizedLeafs = false

    /**
     * The new entry gets a null _id of its own and counts as server-synchronized exactly when the
     * model's dirtyAt is null.
     */
    constructor(dbModel: DirtyStateDbModel, type: SynchronizationType, ownerType: SynchronizationType?, ownerId: Long?,
        exOwnerId: Long? = null, name: String? = null, time: Long = System.currentTimeMillis()) : this(null, type,
        dbModel.dirtyAt, dbModel._id,
        dbModel.id, ownerType, ownerId, exOwnerId, name, dbModel.dirtyAt == null, time
    )

    fun isDataSynchronized(): Boolean {
        return isDataSynchronizedWithServer && !hasUnSynchronizedLeafs
    }

    /**
     * Stricter than isDataSynchronized: also false while dirtyAt is set.
     */
    val isSynchronized: Boolean get() {
        return isDataSynchronizedWithServer && !hasUnSynchronizedLeafs && (dirtyAt == null)
    }

    fun isDirty(): Boolean {
        return dirtyAt != null
    }

    fun toShortString(): String {
        return "type=" + type +
            ", syncServer=" + isDataSynchronizedWithServer +
            ", unsyncChilds=" + hasUnSynchronizedLeafs +
            ", localId=$localId" +
            ", externalId=$externalId" +
            ", ownerType=" + ownerType +
            ", ownerId=" + ownerId +
            ", exOwnerId=" + exOwnerId +
            ", dirtyAt=" + dirtyAt +
            ", name=" + name
    }

    override fun toString(): String {
        return "Synchronization(_id=$_id, id=$id, type=$type, localId=$localId" +
            ", externalId=$externalId, ownerType=$ownerType, ownerId=$ownerId, exOwnerId=$exOwnerId" +
            ", name=$name" +
            ", isSynchedWithServer=" + isDataSynchronizedWithServer +
            ", dirtyAt=$dirtyAt" +
            ", time=$time" +
            ", hasUnsynchedChilds=$hasUnSynchronizedLeafs" +
            ")"
    }

    /**
     * Entries match when the types are equal and either localId or externalId is non-null and
     * equal on both sides; _id, id, time and the owner fields are ignored, and only sync state,
     * dirty state and name are compared after that.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Synchronization) {
            if (other.type != type) {
                false
            } else if (other.localId != null && other.localId == this.localId ||
                other.externalId != null && other.externalId == this.externalId
            ) {
                other.isDataSynchronized() == isDataSynchronized() &&
                    other.isDirty() == isDirty() &&
                    other.name == name
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * Example: localId 5, data synchronized, type REPORT (id 1) and name null give 5 * 1000 + 100
     * + 0 + 1 = 5101; with neither id set, the first term is 0.
     */
    override fun hashCode(): Int {
        val id = this.localId?.toInt()?: this.externalId?.toInt()?: 0
        return id * 1000 +
            (if (this.isDataSynchronized()) 1 else 0) * 100 +
            (if (this.hasUnSynchronizedLeafs) 1 else 0) * 10 +
            this.type.id + (if (name.isNullOrEmpty()) 0 else  name.hashCode())
    }
}
