/*
 * Declares the suspend endpoints for SMS login, token refresh, course listing, purchase status and
 * profile lookup; Retrofit turns each into an HTTP call and parses the JSON reply into a
 * BaseResult.
 */
package com.melledor.base.http

import com.melledor.base.bean.BuyStatusBean
import com.melledor.base.bean.CourseListItemBean
import com.melledor.base.bean.LoginResultBean
import com.melledor.base.bean.ProfileResultBean
import com.melledor.base.http.result.BaseResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface IApiService {

    /**
     * Both POST endpoints take a prebuilt JSON body, such as one made by Map.toRequestBody.
     */
    @POST("/ac-common/ms-code")
    suspend fun getSMSCode(@Body body: RequestBody): BaseResult<Any>

    @POST("/ac-common/oauth/sms/stu")
    suspend fun login(@Body body: RequestBody): BaseResult<LoginResultBean>

    /**
     * Device and version details go as query parameters, and no token parameter is declared here.
     */
    @GET("/ac-common/oauth/refresh")
    suspend fun refreshToken(
        @Query("device") device: Int,
        @Query("osVersion") osVersion: String,
        @Query("appVersion") appVersion: String,
        @Query("channel") channel: String
    ): BaseResult<LoginResultBean>

    @GET("/ac-client/course-detail/vr/light")
    suspend fun getCourseList(
        @Query("qkType") qkType: Int
    ): BaseResult<CourseListItemBean>

    @GET("/ac-client/stu-course/qk/getQkStuCourseInfo")
    suspend fun getBuyStatus(@Query("qkType") qkType: Int): BaseResult<BuyStatusBean>

    /**
     * appId and buildId fill the path segments, while each entry of params is sent as a query
     * parameter.
     */
    @GET("/ac-qk/profile/{appId}/{buildId}")
    suspend fun getProfile(
        @Path("appId") appId: Int,
        @Path("buildId") buildId: Int,
        @QueryMap params: HashMap<String, Any>,
    ): BaseResult<ProfileResultBean>
}
