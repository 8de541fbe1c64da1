package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

/**
 * Note or comment on an observation, external local DB model
 */
data class ObservationNote(
        override var _id: Long?,
        override var id: Long?,
        override var dirtyAt: Long?,

        @JsonIgnore
        var isVisible: Boolean?,

        @SerializedName("external_contact")
        override var externalContact: ExternalContact?,
        @SerializedName("user")
        override val author: Author?,

        @JsonIgnore
        override var answerId: Long?,

        @SerializedName("observation")
        var externalObservationId: Long?,
        @SerializedName("deleted")
        override var isDeleted: Boolean,
        @SerializedName("date_updated")
        override val updatedAt: ISO8601Date?,
        @SerializedName("date_created")
        override val createdAt: ISO8601Date?,
        override var text: String,
        @SerializedName("fieldmeta")
        var metadata: Map<String, MetaInfo>? = mutableMapOf()
) : TextModel
