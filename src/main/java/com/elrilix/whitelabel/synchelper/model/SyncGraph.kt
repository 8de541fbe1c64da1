package com.elrilix.whitelabel.synchelper.model

/**
 * The synchronization graph reflects hierarchical structure of db models that represent synchronizeable objects
 * and can be themselves DbModel objects.
 *
 * Each graph object has a list of child synchronization objects.
 *
 */

data class SyncGraph(var data: Synchronization) {
    var parent: SyncGraph? = null
    var childs: MutableList<SyncGraph>? = null

    /**
     * Creates the child list on first use, so a leaf keeps childs null rather than empty. Also
     * points the child's parent back at this node.
     */
    fun addChild(child: SyncGraph) {
        if (childs == null) {
            childs = mutableListOf()
        }
        childs!!.add(child)
        child.parent = this
    }
}
