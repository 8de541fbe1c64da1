package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.Sketch

// The deleted flag as a plain Boolean (null = not deleted), as PostDataManager checks it before uploading
internal fun FileAttachment.isDeleted_2(): Boolean = isDeleted == true

/**
 * Images, signatures and sketches below follow the same rule: only an explicit true counts as
 * deleted.
 */
internal fun Image.isDeleted_2(): Boolean = isDeleted == true

internal fun Signature.isDeleted_2(): Boolean = isDeleted == true

internal fun Sketch.isDeleted_2(): Boolean = isDeleted == true
