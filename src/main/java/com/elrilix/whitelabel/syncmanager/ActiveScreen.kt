/*
 * Defines a closed set of four values, one per enum constant.
 */
package com.elrilix.whitelabel.syncmanager

enum class ActiveScreen {
    OBSERVATION,
    TOOLBOX_TALK,
    FORM,
    LESSON,
}
