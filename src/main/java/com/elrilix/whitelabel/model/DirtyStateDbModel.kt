/*
 * Extends ExternalDbModel with a mutable, nullable Long named dirtyAt.
 */
package com.elrilix.whitelabel.model

interface DirtyStateDbModel : ExternalDbModel {
	var dirtyAt: Long?
}
