/*
 * Holds one file attached to a record. It combines fields read from and written to JSON (name,
 * url, upload info, location, deletion flag, metadata) with local-only fields marked JsonIgnore
 * (size, mime type, path, owner). The derived properties fill in a missing extension or mime type
 * from the other fields through FileUtil.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.FileUtil
import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

data class FileAttachment(
    override var _id: Long?,
    override var id: Long?,
    override var dirtyAt: Long?,

    @SerializedName("name") var name: String?,

    @JsonIgnore var extension: String?,
    @JsonIgnore var size: Long?,
    @JsonIgnore var mimeType: String?,
    @JsonIgnore var path: String?,
    @SerializedName("file") val url: String?,
    @SerializedName("upload_date") val uploadedAt: ISO8601Date?,
    @SerializedName("user") val user: Author?,

    @JsonIgnore var ownerId: Long?,
    @JsonIgnore var ownerType: FileAttachmentOwnerType,

    @SerializedName("lon") var lng: Double?,
    @SerializedName("lat") var lat: Double?,
    @SerializedName("location_radius") var locationRadius: Double?,
    @SerializedName("location_age") var locationAge: Double?,
    @SerializedName("deleted") var isDeleted: Boolean? = false,

    @SerializedName("external_contact") val externalContact: ExternalContact?,
    @SerializedName("fieldmeta") var metadata: Map<String, MetaInfo>? = mutableMapOf(),
) : DirtyStateDbModel {

    /**
     * The property can still hold null, because the constructor default applies only when the
     * argument is omitted, so a null flag is read as not deleted here.
     */
    fun isDeleted() = isDeleted ?: false

    fun exceedsFilepickerSizeLimit(): Boolean {
        // A null size counts as 0, so an unknown size never exceeds the limit; a size of
        // 50_000_001 returns true.
        return (size ?: 0L) > 50_000_000L
    }

    fun isUploadedToServer(): Boolean {
        // The result depends only on the server id and ignores the local _id.
        return id != null
    }

    fun getFileNameWithoutExtension(): String {
        return FileUtil.getFileNameWithoutExtension(name)
    }

    val fileExtension: String get() {
        // Tries the stored extension first, then one derived from the mime type, then one taken
        // from the name; blank results fall through to the next step.
        return extension.takeIf { !it.isNullOrBlank() }
            ?: FileUtil.getFileExtensionFromMimeType(mimeType).takeIf { !it.isBlank() }
                ?: FileUtil.getFileExtensionFromName(name)
    }

    val fileMimeType: String get() {
        // Uses the same fallback order as fileExtension, mirrored: stored mime type, then one
        // derived from the extension, then one derived from the name.
        return mimeType.takeIf { !it.isNullOrBlank() }
                ?: FileUtil.getFileMimeTypeFromExtension(extension).takeIf { !it.isBlank() }
                    ?: FileUtil.getFileMimeTypeFromName(name)
    }
}
