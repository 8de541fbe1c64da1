/*
 * Holds a project's id, name and status read from JSON, with isDeleted defaulting to false and
 * isActive to true. isAssignedTo checks a user against the userIds list, which is the only mutable
 * property.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class MinimalProject(val id: Long,
                          val name: String,
                          @SerializedName("date_updated")
                          val updatedAt: ISO8601Date? = null,
                          @SerializedName("deleted")
                          val isDeleted: Boolean = false,
                          @SerializedName("users")
                          var userIds: List<Long>? = null,
                          @SerializedName("is_active")
                          val isActive: Boolean = true) {

    // A project without assigned users counts as assigned to everyone
    fun isAssignedTo(userId: Long?) =
            if (userId == null)
                /**
                 * A null user id is never assigned, even to a project with no users.
                 */
                false
            else
                userIds.let { it == null || it.isEmpty() || it.contains(userId) }
}
