/*
 * Pairs a contact's display name with an email address.
 */
package com.elrilix.whitelabel.viewmodel

data class Contact(
        val name: String,
        val email: String
)
