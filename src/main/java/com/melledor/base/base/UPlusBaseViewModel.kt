/*
 * Shared ViewModel base that runs ApiErrorHandleUtils on API errors and then exposes every handled
 * exception through errorLiveData for the UPlus base screens.
 */
package com.melledor.base.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melledor.base.http.result.ApiException
import com.melledor.base.http.utils.ApiErrorHandleUtils
import com.melledor.mvx.BaseViewModel

/**
 * 公共基类ViewModel
 */
open class UPlusBaseViewModel : BaseViewModel() {
    private val _errorLiveData = MutableLiveData<Exception>()
    val errorLiveData: LiveData<Exception>
        get() = _errorLiveData

    /**
     * 统一异常处理
     */
    override fun unifiedProcessException(e: Exception) {
        super.unifiedProcessException(e)
        if (e is ApiException) {
            ApiErrorHandleUtils.preHandle(e)
        }
        // Uses setValue, so this must run on the main thread.
        _errorLiveData.value = e
    }
}
