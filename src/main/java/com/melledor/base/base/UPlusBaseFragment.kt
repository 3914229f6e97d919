/*
 * Loading calls are forwarded to the host activity only when it is a UPlusBaseActivity; any other
 * host gets no effect.
 */
package com.melledor.base.base

import com.melledor.mvx.BaseFragment

abstract class UPlusBaseFragment : BaseFragment() {
    fun showLoading() {
        if (mActivity is UPlusBaseActivity) {
            (mActivity as UPlusBaseActivity).showLoading()
        }
    }

    fun dismissLoading() {
        if (mActivity is UPlusBaseActivity) {
            (mActivity as UPlusBaseActivity).dismissLoading()
        }
    }
}
