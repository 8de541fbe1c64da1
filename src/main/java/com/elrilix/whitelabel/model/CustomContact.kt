/*
 * Plain contact record holding a local database id, an active flag, a name and an email.
 */
package com.elrilix.whitelabel.model

data class CustomContact(
	override var _id: Long?,
	val isActive: Boolean,
	val name: String,
	val email: String
) : DbModel
