/*
 * Loads the course list for display and exposes it as read-only LiveData backed by a private
 * mutable field. getBuyStatus checks the purchase status first. Statuses 0, 3 and 4 post an empty
 * list; any other status calls getCourseList. Both requests run inside launchOnMain and doWork
 * from the base view model.
 */
package com.calmevex.uplus.ui.course.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melledor.base.base.UPlusBaseViewModel
import com.melledor.base.bean.BuyStatusBean
import com.melledor.base.bean.CourseListItemBean
import com.melledor.base.http.UPlusRetrofitClient
import com.melledor.base.http.result.handleHttpResult

class CourseViewModel : UPlusBaseViewModel() {

    /**
     * Observers get either the fetched list or an empty list; the empty list covers both the
     * hidden statuses and a failed course request.
     */
    val getCourseListLiveData: LiveData<List<CourseListItemBean.CourseDetail>> get() = _getCourseListLiveData
    private val _getCourseListLiveData = MutableLiveData<List<CourseListItemBean.CourseDetail>>()

    fun getBuyStatus() {
        launchOnMain {
            doWork {
                val result = UPlusRetrofitClient.apiService.getBuyStatus(1)
                val buyStatusBean: BuyStatusBean = handleHttpResult(result)
                when (buyStatusBean.status.toInt()) {
                    // 这些状态下不展示课程
                    0, 3, 4 -> {
                        _getCourseListLiveData.value = listOf()
                    }
                    else -> getCourseList()
                }
            }
        }
    }

    fun getCourseList() {
        launchOnMain {
            doWork {
                val result = UPlusRetrofitClient.apiService.getCourseList(1)
                val courseListItemBean: CourseListItemBean = handleHttpResult(result)
                _getCourseListLiveData.value = courseListItemBean.courseDetailList
            }
            // On failure an empty list is posted, so observers still receive a value and can clear
            // their display.
            onError {
                _getCourseListLiveData.value = listOf()
            }
        }
    }
}
