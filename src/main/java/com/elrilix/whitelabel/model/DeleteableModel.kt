/*
 * Contract exposing a read-only flag that marks a record as deleted.
 */
package com.elrilix.whitelabel.model

interface DeleteableModel {
	val isDeleted: Boolean
}
