/*
 * Turns a temporary toolbox talk into a permanent one at most once, since later calls return early
 * after the flag is cleared. It stamps dirtyAt, copies the latest location fix only if one exists,
 * and saves the talk with a blocking write.
 */
package com.elrilix.whitelabel.domain.toolbox_talk

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.util.LocationService

class EnsureToolboxTalkUseCase(
        val talk: ToolboxTalk,
        val locationService: LocationService,
        val dbMetadata: DbMetadataHelper): BaseUseCase() {

    override fun run() {
        if (!talk.temporary) { return }

        talk.temporary = false
        talk.dirtyAt = System.currentTimeMillis()

        locationService.currentLocation.value?.let {
            talk.lat = it.latitude
            talk.lng = it.longitude
            talk.locationRadius = it.accuracy.toDouble()
            talk.locationAge = it.age()
        }

        dbMetadata.putBlocking(talk)
    }
}
