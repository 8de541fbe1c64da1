/*
 * Lists the five synchronization types treated as roots, the same types convertRootTo builds
 * named, timestamped entries for.
 */
package com.elrilix.whitelabel.synchelper.util

import com.elrilix.whitelabel.synchelper.model.SynchronizationType

class Roots {
    companion object {
        val roots = listOf(SynchronizationType.REPORT,
                SynchronizationType.TOOLBOX_TALK,
                SynchronizationType.OBSERVATION,
                SynchronizationType.ANSWER,
                SynchronizationType.LESSON)
    }
}
