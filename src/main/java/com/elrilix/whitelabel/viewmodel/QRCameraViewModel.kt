/*
 * Holds the QR scanning screen's state. create() passes an empty bundle, init injects analytics,
 * and the title is a fixed string.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.util.JvmBundle
import javax.inject.Inject

class QRCameraViewModel(bundle: JvmBundle) : ViewModel(bundle){
    companion object {
        const val KEY_TAG: String = "LessonListVM"
        fun create(): QRCameraViewModel {
            return QRCameraViewModel(JvmBundle())
        }
    }

    @Inject lateinit var analytics: Analytics

    init {
        DaggerService.appComponent.inject(this)
    }

    override val title: String get() {
        return "Scan QR code"
    }
}
