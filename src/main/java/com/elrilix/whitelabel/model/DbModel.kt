/*
 * Contract for any record that carries a nullable local database id.
 */
package com.elrilix.whitelabel.model

interface DbModel {
    var _id: Long?
}
