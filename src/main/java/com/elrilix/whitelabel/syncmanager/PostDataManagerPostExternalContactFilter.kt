/*
 * Predicate that lets through only ExternalUser records with a non-null email.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ExternalUser

internal val PostDataManagerPostExternalContactFilter = ({ ExternalUser: ExternalUser ->
    ExternalUser.email != null
})
