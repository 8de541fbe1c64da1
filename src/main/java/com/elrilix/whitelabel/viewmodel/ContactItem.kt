/*
 * Holds a contact's required name and email, with optional details that default to null.
 */
package com.elrilix.whitelabel.viewmodel

data class ContactItem(val name: String,
                       val email: String,
                       val firstName: String? = null,
                       val lastName: String? = null,
                       val company: String? = null,
                       val phone: String? = null)
