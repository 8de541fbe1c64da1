/*
 * Turns a temporary observation into a stored one, and does so only once. If the temporary flag is
 * set, the code clears it, stamps the signed-in user as author, marks the observation dirty with
 * the current time, copies the latest known location, records the question ids, writes it to the
 * metadata store and returns true. Otherwise nothing changes and it returns false.
 */
package com.elrilix.whitelabel.domain.observation

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.QuestionAnswer
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.LocationService

class EnsureObservationUseCase(
        val dbMetadata: DbMetadataHelper,
        val locationService: LocationService,
        val accountManager: AccountManager,
        val observation: Observation,
        private val unfilteredQuestions: List<QuestionAnswer>
) : BaseUseCaseWithResult<Boolean>() {

    override fun run(): Boolean{
        if (observation.temporary){
            observation.temporary = false
            // This throws if no user is signed in, and by then the temporary flag is already
            // cleared on the in-memory object.
            val user = accountManager.user!!
            observation.user = Author(
                    id = user.id,
                    name = user.username,
                    firstName = user.firstName,
                    lastName = user.lastName,
                    company = user.companyName
            )
            observation.dirtyAt = System.currentTimeMillis()
            val location = locationService.currentLocation.value
            // When no location is known, the location fields keep their previous values.
            location?.run {
                observation.lat = latitude
                observation.lng = longitude
                observation.locationRadius = accuracy.toDouble()
                observation.locationAge = age()
            }
            // The ids follow the order of unfilteredQuestions, and every question must have an id
            // or this throws.
            observation.questions = unfilteredQuestions.map { it.question.id!! }
            dbMetadata.putBlocking(observation)
            return true
        }
        return false
    }
}
