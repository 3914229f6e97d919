/*
 * Calls lazyLoadData on the first onResume only; if it throws, the flag stays true and it runs
 * again later.
 */
package com.melledor.base.base

abstract class UPlusBaseLazyFragment : UPlusBaseFragment() {
    protected var mIsFirstLoad = true
    abstract fun lazyLoadData()

    override fun onResume() {
        super.onResume()
        if (mIsFirstLoad) {
            lazyLoadData()
            mIsFirstLoad = false
        }
    }

    override fun initData() {

    }
}
