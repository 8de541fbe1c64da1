/*
 * Lists the record kinds an image can belong to, each with its stored string.
 */
package com.elrilix.whitelabel.model

enum class ImageOwnerType(val dbValue: String) {
    SIGNATURE("signature"),
    SKETCH("sketch"),
    ANSWER("answer"),
    LESSON("lesson"),
    REPORT_FIELD("reportField"),
    TOOLBOX_TALK("toolboxTalk"),
    MAP_SNAPSHOT("map_snapshot");

    companion object {
        /**
         * Any unmatched string, such as "photo", throws rather than returning null.
         */
        fun fromDbValue(value: String): ImageOwnerType = values().filter { it.dbValue == value }.firstOrNull() ?: throw RuntimeException("Invalid owner type: $value")
    }

}
