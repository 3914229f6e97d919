/*
 * Activity base that creates its ViewModel from provideViewModel and routes ApiException errors
 * from errorLiveData to onApiError; other exception types are dropped.
 */
package com.melledor.base.base

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.melledor.base.http.result.ApiException

abstract class UPlusBaseVMActivity<VM : UPlusBaseViewModel> : UPlusBaseActivity() {
    lateinit var mViewModel: VM

    abstract fun provideViewModel(): Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so base setup and subclasses can already use mViewModel.
        mViewModel = ViewModelProvider(this).get(provideViewModel())
        super.onCreate(savedInstanceState)
        startObserver()
    }

    open fun startObserver() {
        // After recreation, the retained ViewModel redelivers its last error to this new observer.
        mViewModel.errorLiveData.observe(this, object : Observer<Exception> {
            override fun onChanged(e: Exception?) {
                if (e is ApiException) {
                    onApiError(e)
                }
            }
        })
    }

    open fun onApiError(apiException: ApiException) {
    }
}
