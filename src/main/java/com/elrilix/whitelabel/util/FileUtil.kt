/*
 * Reads a picked document's display name, size and MIME type from its content Uri through the
 * ContentResolver, and converts between file names, extensions and MIME types with the platform
 * MimeTypeMap. Extensions produced here keep their leading dot, so anything passing one back into
 * MimeTypeMap must strip it first. The constants hold file-picker limits and the accepted MIME
 * types.
 */
package com.elrilix.whitelabel.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

object FileUtil {

    const val FILEPICKER_MAX_FILES_SELECTED = 10
    const val FILEPICKER_MAX_FILE_SIZE_KB = 50000L
    const val FILEPICKER_MAX_FILE_SIZE_MB = 50L
    /**
     * Decimal units: 50000 KB times 1000 gives 50,000,000 bytes, the same limit as the 50 MB
     * constant.
     */
    const val FILEPICKER_MAX_FILE_SIZE_B = FILEPICKER_MAX_FILE_SIZE_KB * 1000L
    /**
     * CSV and WAV are each listed under two MIME names so that either form matches.
     */
    val FILEPICKER_ALLOWED_MIMETYPES = arrayOf(
            "application/vnd.ms-excel", //= .xls
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", //= .xlsx
            "audio/mpeg", //= .mp3
            "text/csv",
            "text/comma-separated-values",
            "application/msword", //= .doc
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", //= .docx
            "application/vnd.ms-powerpoint", //= .ppt
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", //= .pptx
            "application/pdf", //= .pdf
            "text/plain", //.txt
            "video/quicktime", //= ,MOV
            "video/mp4", //= .mp4
            "audio/wav",
            "audio/x-wav",
            "image/gif")

    /**
     * Queries the provider for the Uri and reads the DISPLAY_NAME column of the first row; returns
     * null when there is no resolver or the query yields no cursor.
     */
    fun getFileNameFromUri(uri: Uri, context: Context): String? {
        var result: String? = null
        val contentResolver = context.contentResolver
        contentResolver?.let { resolver ->
            resolver.query(uri, null, null, null, null)?.let { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                result = cursor.getString(nameIndex)
                cursor.close()
            }
        }
        return result
    }

    /**
     * Same query as for the name, but reads the SIZE column as text, so callers get the byte count
     * as a String and must parse it themselves.
     */
    fun getFileSizeFromUri(uri: Uri, context: Context): String? {
        var result: String? = null
        val contentResolver = context.contentResolver
        contentResolver?.let { resolver ->
            resolver.query(uri, null, null, null, null)?.let { cursor ->
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                cursor.moveToFirst()
                result = cursor.getString(sizeIndex)
                cursor.close()
            }
        }
        return result
    }

    fun getFileMimeTypeFromUri(uri: Uri, context: Context): String? {
        var result: String? = null
        val contentResolver = context.contentResolver
        contentResolver?.let { resolver ->
            result = resolver.getType(uri)
        }
        return result
    }

    /**
     * Prefixes the mapped extension with a dot, e.g. "application/pdf" gives ".pdf"; an unknown or
     * null type gives an empty string.
     */
    fun getFileExtensionFromMimeType(mimeType: String?): String {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?.let {
            ".$it"
        } ?: ""
    }

    fun getFileMimeTypeFromExtension(extension: String?): String {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
    }

    /**
     * Takes everything from the last dot, e.g. "report.tar.gz" gives ".gz"; a null name or one
     * without a dot gives an empty string.
     */
    fun getFileExtensionFromName(name: String?): String {
        val index = name?.lastIndexOf(".")
        return if (name == null || index == null || index == -1) {
            ""
        } else name.substring(index)
    }

    // MimeTypeMap expects the extension without its leading dot
    fun getFileMimeTypeFromName(name: String?) = getFileMimeTypeFromExtension(getFileExtensionFromName(name).removePrefix("."))

    /**
     * Cuts at the last dot, e.g. "report.tar.gz" gives "report.tar" and ".profile" gives an empty
     * string; a name without a dot is returned whole, and null gives an empty string.
     */
    fun getFileNameWithoutExtension(name: String?): String {
        val index = name?.lastIndexOf(".")
        return if (name == null || index == null || index <= -1) {
            name ?: ""
        } else name.substring(0, index)
    }
}
