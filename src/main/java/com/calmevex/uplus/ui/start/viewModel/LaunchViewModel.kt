/*
 * Fetches the launch profile for the splash screen, refreshes the saved login token when one
 * exists, and publishes the profile through getProfileLiveData for the activity to observe. The
 * profile call, the optional token refresh and the LiveData update run in one doWork block.
 * MMKVConfig token, phone, versionInfo and debugCode are written as side effects of the same
 * request, and errors end in a null profile.
 */
package com.calmevex.uplus.ui.start.viewModel

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.melledor.base.base.UPlusBaseViewModel
import com.melledor.base.bean.ProfileResultBean
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.http.UPlusRetrofitClient
import com.melledor.base.http.result.handleHttpResult
import com.melledor.utils.PackageUtils
import java.util.HashMap

class LaunchViewModel : UPlusBaseViewModel() {
    private val _getProfileLiveData = MutableLiveData<ProfileResultBean>()
    val getProfileLiveData: LiveData<ProfileResultBean>
        get() = _getProfileLiveData

    fun getProfile(appId:Int, buildId:Int, params: HashMap<String, Any>) {
        launchOnMain {
            doWork {
                val profileResultBean = handleHttpResult(
                    UPlusRetrofitClient.apiService.getProfile(appId, buildId,params)
                )
                // A blank stored token skips the refresh, so users who are not logged in get the
                // profile alone.
                if (MMKVConfig.token.isNotBlank()) {
                    val refreshTokenResult = handleHttpResult(
                        UPlusRetrofitClient.apiService.refreshToken(
                            2,
                            Build.VERSION.RELEASE,
                            PackageUtils.getVersionName().orEmpty(),
                            "MOBILE_UPLUS"
                        )
                    )
                    MMKVConfig.token = refreshTokenResult.accessToken
                    MMKVConfig.phone = refreshTokenResult.phone
                }
                // Active observers are notified during this assignment, before versionInfo and
                // debugCode below are saved.
                _getProfileLiveData.value = profileResultBean
                profileResultBean.versionInfo?.let { info ->
                    MMKVConfig.versionInfo = Gson().toJson(info)
                }
                profileResultBean.config?.let { config ->
                    MMKVConfig.debugCode = config.debugCode
                }
            }
            // A failed profile or token refresh still lets the splash move on, with no profile.
            onError {
                _getProfileLiveData.value = null
            }
        }
    }
}
