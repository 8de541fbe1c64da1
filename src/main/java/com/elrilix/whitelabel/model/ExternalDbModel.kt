package com.elrilix.whitelabel.model

/**
 * id is nullable, so a model may have no service-assigned identifier.
 */
interface ExternalDbModel: DbModel {
    /** identifier assigned to this model by the backing service. */
    var id: Long?
}
