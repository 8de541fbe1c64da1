/*
 * Writes sync data to the Android debug log as flat lists of Synchronization items or graph nodes
 * with their parents, or as an indented tree. The companion functions hold no state, and the tree
 * view recurses depth-first from each parentless node.
 */
package com.elrilix.whitelabel.synchelper.graph

import android.util.Log
import com.elrilix.whitelabel.synchelper.model.SyncGraph
import com.elrilix.whitelabel.synchelper.model.Synchronization

class GraphLogger {
    companion object {
        fun logSyncData(items: List<Synchronization>) {
            Log.d("GraphScanHelper", "log current Synchronization cash")
            items.forEach {
                Log.d("GraphScanHelper", "object: $it")
            }
        }

        fun logGraphData(items: List<SyncGraph>) {
            Log.d("GraphScanHelper", "log current Graph cash")
            items.forEach {
                Log.d("GraphScanHelper", "object: ${it.data.toShortString()} parent: ${it.parent?.data?.toShortString()}")
            }
        }

        fun logGraphDataAsTree(key: String, items: List<SyncGraph>) {
            Log.d(key, "log current Graph as tree")
            // Only nodes with a null parent start a tree. Deeper nodes are printed when they are
            // reached through their ancestors' childs.
            items.filter { it.parent == null }.forEach {
                Log.d(key, "find root: $it")
                logItem(it, 0, key)
            }
        }

        private fun logItem(node: SyncGraph, depth: Int, key: String) {
            var result = ""

            // indent the node according to its depth in the tree
            for (it in 1..depth) {
                result += "- -"
            }
            result += "->"
            Log.d(key, result + node.data.toShortString())

            // Because childs is nullable, the == true check skips both null and empty lists.
            if (node.childs?.any() == true) {
                node.childs?.forEach {
                    logItem(it, depth + 1, key)
                }
            }
        }
    }
}
