/*
 * Represents a note as a TextModel, carrying a local _id beside the server id, a dirtyAt value,
 * visibility, author, external contact, answer links, text and timestamps bound to snake_case JSON
 * fields.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

/**
 * answerId carries JsonIgnore and no SerializedName, while externalAnswerId is bound to the JSON
 * answer field, so the two answer references are kept apart. metadata, bound to fieldmeta,
 * defaults to an empty mutable map keyed by string.
 */
data class Note(override var _id: Long?,
                override var id: Long?,
                override var dirtyAt: Long?,
                @SerializedName("is_visible")
                var isVisible: Boolean?,
                @SerializedName("external_contact")
                override var externalContact: ExternalContact?,
                @SerializedName("user")
                override val author: Author?,
                @JsonIgnore
                override var answerId: Long?,
                @SerializedName("answer")
                var externalAnswerId: Long?,
                @SerializedName("deleted")
                override var isDeleted: Boolean,
                @SerializedName("date_updated")
                override val updatedAt: ISO8601Date?,
                @SerializedName("date_created")
                override val createdAt: ISO8601Date?,
                override var text: String,
                @SerializedName("fieldmeta")
                var metadata: Map<String, MetaInfo>? = mutableMapOf()) : TextModel
