/*
 * Base activity that sets a dark-font status bar, leaves the navigation bar alone and scales
 * resources to a fixed screen width.
 */
package com.melledor.base.base

import android.content.res.Resources
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.melledor.mvx.BaseActivity
import com.melledor.utils.AutoSizeUtil

abstract class UPlusBaseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init()
    }

    /**
     * Runs on every resource lookup and rescales against a 375-wide design each time.
     */
    override fun getResources(): Resources? {
        val resources = super.getResources()
        if (resources != null) {
            AutoSizeUtil.adaptScreenSW(this, resources, 375f) //适配宽 以宽为基准
        }
        return resources
    }

    fun showLoading(hide: Boolean = false, cancel: Boolean = true) {
    }

    fun dismissLoading() {
    }
}
