package com.elrilix.whitelabel.domain.toolbox_talk

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.util.LocationService

/**
 * Stores a toolbox talk submitted for approval: it ends now, carries its notes, signatures and
 * photos, gets the current location if it has none yet, and is marked dirty for the next sync.
 */
class UpdateToolboxTalkUseCase(
        val talk: ToolboxTalk,
        private val notes: List<ToolboxNote>,
        private val signatures: List<Signature>,
        private val images: List<Image>,
        val locationService: LocationService,
        val dbMetadata: DbMetadataHelper): BaseUseCase() {

    override fun run() {
        talk.temporary = false
        talk.dirtyAt = System.currentTimeMillis()

        // Keeps a position the talk already has; if the location service has none yet, the talk is
        // stored without one.
        if (talk.lat == null || talk.lng == null) {
            locationService.currentLocation.value?.let {
                talk.lat = it.latitude
                talk.lng = it.longitude
                talk.locationRadius = it.accuracy.toDouble()
                talk.locationAge = it.age()
            }
        }

        // Stores a copy, not talk itself. The end date is the clock shifted by the manager offset,
        // e.g. 1,000,000 ms with an offset of -5,000 gives 995,000.
        dbMetadata.putBlocking(talk.copy(
                endDate = ISO8601Date(System.currentTimeMillis() + dbMetadata.getCurrentOffsetFromManager()),
                notes = notes,
                signatures = signatures,
                photos = images))
    }
}
