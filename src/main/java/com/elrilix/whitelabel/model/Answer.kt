/*
 * Holds one answer to a question, with the Gson field names used when it is serialized and the
 * dirty and updated-at state required by its two interfaces. Its methods answer questions about
 * the current user. One checks whether that user wrote the observation. Others check assignment
 * among internal assignees whose entries are not marked deleted. Another reads that user's entry
 * in synchFlags.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

data class Answer(
    override var _id: Long?,
    override var id: Long?,
    val user: Long?,
    override var dirtyAt: Long?,
    var answer: AnswerValue,
    @JsonIgnore val observationId: Long?,
    var severity: Int = SEVERITY_LOW,
    @SerializedName("question") val externalQuestionId: Long,
    @SerializedName("copy_sequence_number") var setId: Long = 0,
    @SerializedName("date_updated") override var updatedAt: ISO8601Date?,
    @SerializedName("client_object_key") val clientObjectKey: String,
    var lat: Double?,
    @SerializedName("lon") var lng: Double?,
    @SerializedName("location_radius") var locationRadius: Double?,
    @SerializedName("location_age") var locationAge: Double?,
    @SerializedName("observation") var externalObservationId: Long? = null,
    @SerializedName("party_observed") val partyObserved: String? = null,
    val reference: String? = null,
    @JsonIgnore var oldInternalAssignes: List<InternalAssigned> = listOf(),
    @JsonIgnore var oldExternalAssignes: List<ExternalAssigned> = listOf(),
    @SerializedName("internal_assignees") var internalAssignes: List<InAssignee2Answer> = listOf(),
    @SerializedName("external_assignees") var externalAssignes: List<ExAssignee2Answer> = listOf(),
    @SerializedName("synchronised") var synchFlags: List<Synchronised> = listOf(),
    @SerializedName("assigned_to") val assignedTo: String? = null,
    @SerializedName("corrective_actions") val correctiveActions: List<CorrectiveAction> = listOf(),
    val notes: List<Note> = listOf(),
    val photos: List<Image> = listOf(),
    @SerializedName("fieldmeta") var metadata: Map<String, MetaInfo>? = LinkedHashMap(),
    @SerializedName("lastAnswerChanged") var lastAnswerChanged: Boolean = false,
) : DirtyStateDbModel, UpdatedAtModel {

    /**
     * Property necessary to detect if current Answer needs to be submitted for approval.
     */
    var submitForApproval: Boolean = false

    // Open issues are sorted by the date the answer was last updated
    val sortDate: ISO8601Date? get() = updatedAt

    private fun isMy(currentUserId: Long?): Boolean {
        return if (currentUserId == null) false else {
            this.internalAssignes.none {
                it.user == currentUserId
            }

        }

    }


    // Returns false when either id is null, so two unknown ids never count as a match; otherwise
    // the result is plain equality.
    fun isMy(currentUserId: Long?, observationAuthorId: Long?): Boolean {
        return if (observationAuthorId == null || currentUserId == null) false else (observationAuthorId == currentUserId)

    }

    fun isAssignedMe(currentUserId: Long?): Boolean {
        if (currentUserId == null)
            return false
        else {
            // The emptiness check only short-cuts, since find on an empty list already gives
            // false. An entry for the user that is marked deleted does not count, so user 5 whose
            // only entry is deleted gets false.
            return if (this.internalAssignes.isNotEmpty())
                this.internalAssignes.find { it.user == currentUserId && !it.isDeleted } != null
            else
                false
        }
    }

    fun isMyChangesSynchronized(currentUserId: Long?): Boolean {
        if (currentUserId == null)
            return false
        else {
            // Only the first flag entry for the user is read, and a user with no entry counts as
            // not synchronised.
            return this.synchFlags.firstOrNull { it.userId == currentUserId }?.synchronised ?: false
        }

    }


    // Deleted entries are skipped, so a list holding only deleted assignees gives false.
    fun hasInternalAssignees(): Boolean {
        return this.internalAssignes.any { !it.isDeleted }
    }

    fun hasExternalAssignees(): Boolean {
        return this.externalAssignes.any { !it.isDeleted }
    }

    companion object {
        /**
         * Severity levels in rising order; new answers default to SEVERITY_LOW.
         */
        const val SEVERITY_LOW = 1
        const val SEVERITY_MED = 2
        const val SEVERITY_HIGH = 3
    }

}
