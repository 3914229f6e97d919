package com.melledor.base.base

import com.melledor.base.util.RequestPermissionHelper
import com.melledor.mvx.dialog.BaseDialogFragment

/**
 * A dialog that asks for permissions through requestPermissionHelper, to which it forwards its
 * permission results.
 */
abstract class UPlusBaseDialogFragment : BaseDialogFragment() {
    val requestPermissionHelper = RequestPermissionHelper.withFragment(this)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        requestPermissionHelper.onRequestPermissionResult(requestCode, permissions, grantResults)
    }
}
