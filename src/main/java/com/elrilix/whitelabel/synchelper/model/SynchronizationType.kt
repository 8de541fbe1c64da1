/*
 * Lists the kinds of synchronizable object, each with a stored string used for database lookup and
 * a numeric id that Synchronization.hashCode adds in. Companion functions turn a database string,
 * or a signature, sketch or image owner kind, into the matching type.
 */
package com.elrilix.whitelabel.synchelper.model

import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.SketchOwnerType

enum class SynchronizationType(val dbValue: String, val id: Int) { // UNDER NO CIRCUMSTANCE should be modified
    REPORT("report", 1),
    REPORT_FIELD("reportField", 2),
    SIGNATURE("signature", 3),
    SKETCH("sketch", 4),
    MAP_SNAPSHOT("map_snapshot", 5),
    IMAGE("image", 6),
    MULTI_ANSWER("reportField2MultiAnswer", 7),
    TOOLBOX_TALK("toolboxTalk", 8),
    TOOLBOX_NOTE("toolboxNote", 9),
    NOTE("note", 10),
    CORRECTIVE_ACTION("correctiveAction", 11),
    INTERNAL_ASSIGNEE("internalAssignee", 12),
    ANSWER("answer", 13),
    OBSERVATION("observation", 14),
    LESSON("lesson", 15),
    EXTERNAL_ASSIGNEE("externalAssignee", 16),
    OBSERVATION_NOTE("observationNote", 17),
    FILE_ATTACHMENT("file", 18),
    ;

    companion object {
        /**
         * Returns null for null input or for a string that matches no dbValue; the match is exact
         * and case-sensitive.
         */
        fun fromDbValue(value: String?) =
            value?.let { SynchronizationType.values().filter { st -> st.dbValue == value } }?.firstOrNull()

        /**
         * Because the when is used as a value, it must cover every SignatureOwnerType constant, so
         * a new owner kind needs a branch here.
         */
        fun fromSignatureOwner(ownerType: SignatureOwnerType) =
            when (ownerType) {
                SignatureOwnerType.REPORT_FIELD -> REPORT_FIELD
                SignatureOwnerType.ANSWER -> ANSWER
                SignatureOwnerType.OBSERVATION -> OBSERVATION
                SignatureOwnerType.TOOLBOX_TALK -> TOOLBOX_TALK
            }

        fun fromSketchOwner(ownerType: SketchOwnerType) =
            when (ownerType) {
                SketchOwnerType.REPORT_FIELD -> REPORT_FIELD
                SketchOwnerType.ANSWER -> ANSWER
                SketchOwnerType.OBSERVATION -> OBSERVATION
                SketchOwnerType.TOOLBOX_TALK -> TOOLBOX_TALK
            }

        fun fromImageOwner(ownerType: ImageOwnerType) =
            when (ownerType) {
                // Map snapshot owners resolve to REPORT_FIELD, not to MAP_SNAPSHOT.
                ImageOwnerType.MAP_SNAPSHOT -> REPORT_FIELD
                ImageOwnerType.REPORT_FIELD -> REPORT_FIELD
                ImageOwnerType.SKETCH -> SKETCH
                ImageOwnerType.ANSWER -> ANSWER
                ImageOwnerType.SIGNATURE -> SIGNATURE
                ImageOwnerType.LESSON -> LESSON
                ImageOwnerType.TOOLBOX_TALK -> TOOLBOX_TALK
            }
    }
}
