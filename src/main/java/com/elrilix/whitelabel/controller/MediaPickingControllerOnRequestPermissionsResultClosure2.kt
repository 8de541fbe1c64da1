/*
 * A callback with no arguments whose invoke has no effect.
 */
package com.elrilix.whitelabel.controller

internal object MediaPickingControllerOnRequestPermissionsResultClosure2 : () -> Unit {
    override fun invoke() {
    }
}
