package com.elrilix.whitelabel.model

// This interface is implemented by objects that have an isActive field
interface ActiveModel {
    /**
     * Read-only here, so implementers may back it with val or var.
     */
    val isActive: Boolean
}
