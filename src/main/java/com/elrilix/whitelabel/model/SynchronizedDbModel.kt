/*
 * Adds mutable synchronised and temporary flags to the dirty-state contract.
 */
package com.elrilix.whitelabel.model

interface SynchronizedDbModel: DirtyStateDbModel {
    var synchronised: Boolean

    var temporary: Boolean
}
