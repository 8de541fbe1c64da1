/*
 * Shows a single image. The controller declares its layout, a zero menu resource id and no app
 * bar. After the base class has bound the view, it loads the view model's image into a PhotoView
 * and passes a placeholder drawable with it.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.setImage
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.github.chrisbanes.photoview.PhotoView

class PhotoViewerController : BaseController<PhotoViewerViewModel> {

    override val layoutResId: Int = R.layout.controller_photo_viewer
    override val menuResId: Int = 0
    override val usesAppbar: Boolean = false

    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: PhotoViewerViewModel) : super(viewModel)

    override fun onBindView(view: View) {
        super.onBindView(view)
        view.findViewById<PhotoView>(R.id.imageView).setImage(viewModel.image, R.drawable.image_picker_placeholder)
    }
}
