/*
 * Holds one photo for viewing. The companion packs an image's id, URL and filename into a bundle.
 * On construction, the image is either loaded by id from the database or rebuilt from the bundled
 * URL and filename.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.util.JvmBundle
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

class PhotoViewerViewModel(bundle: JvmBundle) : ViewModel(bundle)
{
	companion object
	{
		val KEY_IMAGE_ID = "PhotoViewerViewModel.imageId"
		val KEY_IMAGE_URL = "PhotoViewerViewModel.imageURL"
		val KEY_IMAGE_FILENAME = "PhotoViewerViewModel.imageFilename"

		fun create(image: Image): PhotoViewerViewModel
		{
			return PhotoViewerViewModel(JvmBundle()
				.put(KEY_IMAGE_ID, image._id)
				.put(KEY_IMAGE_URL, image.url)
				.put(KEY_IMAGE_FILENAME, image.filename))
		}
	}

	@Inject lateinit var db: StorIOSQLite

	val image: Image

	override val title: String = "Photo"

	init {
		// Injection fills db, so it must come before the lookup below; reading the lateinit db
		// earlier would throw.
		DaggerService.appComponent.inject(this)

		val imageId = bundle.long(KEY_IMAGE_ID)
		// With an id, the row is read synchronously and must exist, since !! throws otherwise.
		// Without one, a new Image is built from the bundled URL and filename with owner type
		// ANSWER.
		image = if (imageId != null)
					db.getBlocking(Image::class.java, ImageTable.idQuery(imageId))!!
				else
					Image(null, null, null, true, null, null, null,
							ImageOwnerType.ANSWER,
							bundle.string(KEY_IMAGE_URL),
							null, null, null, null, null, false,
							bundle.string(KEY_IMAGE_FILENAME))
	}
}
