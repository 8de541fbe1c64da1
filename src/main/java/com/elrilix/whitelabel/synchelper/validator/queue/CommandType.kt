/*
 * The kinds of work the facade queues; STOP_ALL stops processing, and each other type maps to one
 * validator call.
 */
package com.elrilix.whitelabel.synchelper.validator.queue

enum class CommandType {
    STOP_ALL,
    VALIDATE_PARENT_STATUS,
    REMOVE_PARENT,
    SYNC_REPORT_STATUS,
    SYNC_TOOLBOX_TALK_STATUS,
    SYNC_OBSERVATION_STATUS,
    SYNC_ANSWER_STATUS,
    SYNC_LESSON_STATUS,
    LOAD_SAVED_ROOT_ELEMENTS,
}
