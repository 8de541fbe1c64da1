/*
 * Lets a model expose a mutable, nullable ISO8601Date of its last update.
 */
package com.elrilix.whitelabel.model

interface UpdatedAtModel {
    var updatedAt: ISO8601Date?
}
