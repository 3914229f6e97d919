/*
 * Runs the SMS-code login flow. Each public call first checks its input on the main coroutine. If
 * a check fails, it posts a message to dataCheckFailedLiveData and stops. Otherwise it sends a
 * request built from a parameter map through UPlusRetrofitClient.apiService. The outcome lands as
 * a Boolean in getSmsCodeLiveData or loginResultLiveData, and a successful login saves the
 * returned token and phone in MMKVConfig.
 */
package com.calmevex.uplus.ui.login.viewmodel

import android.os.Build
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melledor.base.base.UPlusBaseViewModel
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.base.http.UPlusRetrofitClient
import com.melledor.base.http.error.ApiErrorCode
import com.melledor.base.http.result.ApiException
import com.melledor.base.http.result.handleHttpResult
import com.melledor.base.http.toRequestBody
import com.melledor.base.util.ReleaseUtil
import com.melledor.utils.PackageUtils

class LoginViewModel : UPlusBaseViewModel() {

    private val _loginResultLiveData = MutableLiveData<Boolean>()
    val loginResultLiveData: LiveData<Boolean> get() = _loginResultLiveData

    private val _getSmsCodeLiveData = MutableLiveData<Boolean>()
    val getSmsCodeLiveData: LiveData<Boolean> get() = _getSmsCodeLiveData

    /**
     * Both methods share this one channel for input-check messages, and login also uses it for the
     * wrong-code server error.
     */
    private val _dataCheckFailedLiveData = MutableLiveData<String>()
    val dataCheckFailedLiveData: MutableLiveData<String> get() = _dataCheckFailedLiveData

    /**
     * mode: 短信业务类型
     * type: 验证码类型
     */
    fun getSmsCode(phone: String, mode: Int, type: Int) {
        launchOnMain {
            doWork {
                if (TextUtils.isEmpty(phone)) {
                    _dataCheckFailedLiveData.value = "账户名不能为空"
                    // Returning early leaves getSmsCodeLiveData unset, so the screen sees only the
                    // check message and no false result.
                    return@doWork
                }
                // Accepts exactly 11 digits starting with 1: "13812345678" passes, while
                // "1381234567" (10 digits) and "23812345678" fail.
                if (!phone.matches("^1[0-9]{10}\$".toRegex())) {
                    _dataCheckFailedLiveData.value = "请输入正确的手机号"
                    return@doWork
                }
                val params = mapOf(
                    "phone" to phone, "mode" to mode, "type" to type
                )
                val result = UPlusRetrofitClient.apiService.getSMSCode(params.toRequestBody())
                handleHttpResult(result)
                _getSmsCodeLiveData.value = true
            }
            onError {
                _getSmsCodeLiveData.value = false
            }
        }
    }

    fun login(phone: String, smsCode: String) {
        launchOnMain {
            doWork {
                if (TextUtils.isEmpty(phone)) {
                    _dataCheckFailedLiveData.value = "账户名不能为空"
                    return@doWork
                }
                // The checks run in this order, so phone "123" with an empty code reports the
                // empty-code message, not the format one.
                if (TextUtils.isEmpty(smsCode)) {
                    _dataCheckFailedLiveData.value = "验证码不能为空"
                    return@doWork
                }
                if (!phone.matches("^1[0-9]{10}\$".toRegex())) {
                    _dataCheckFailedLiveData.value = "请输入正确的手机号"
                    return@doWork
                }
                val params = mapOf(
                    "phone" to phone,
                    "smsCode" to smsCode,
                    "channel" to "MOBILE_UPLUS",// 指在哪个平台上传递
                    "channelId" to ReleaseUtil.getChannelId(),//渠道ID
                    "debug" to if (MMKVConfig.debug) 1 else 0,//是否测试数据（1、是 0、否）
                    "device" to 2,//客户端类型 1:iOS , 2:Android,
                    "osVersion" to Build.VERSION.RELEASE,
                    "appVersion" to PackageUtils.getVersionName().toString(),
                    "privacyPolicy" to 1
                )
                val result = UPlusRetrofitClient.apiService.login(params.toRequestBody())
                val bean = handleHttpResult(result)
                // The token and phone are saved before true is posted, so observers reacting to
                // success already find them in MMKVConfig.
                MMKVConfig.token = bean.accessToken
                MMKVConfig.phone = bean.phone
                _loginResultLiveData.value = true
            }
            onError {
                // Every error first posts false. Only an ApiException with ApiErrorCode.SMS_CODE
                // also posts the wrong-code message, and other errors produce no text here.
                _loginResultLiveData.value = false
                when (it) {
                    is ApiException -> {
                        if (it.errorCode == ApiErrorCode.SMS_CODE) {
                            _dataCheckFailedLiveData.value = "验证码错误"
                        }
                    }
                }
            }
        }
    }

}
