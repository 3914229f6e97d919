/*
 * Shows the course list in a RecyclerView whose adapter is filled from the view model's
 * getCourseListLiveData, observed in startObserver. The lazy load asks the view model for the buy
 * status, and the test screens show that only some statuses get courses. The lazy load also shows
 * the beginner guide when the stored flag allows it. A tapped row opens VRRoomActivity, and the
 * settings text opens SettingActivity.
 */
package com.calmevex.uplus.ui.course

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.calmevex.uplus.R
import com.calmevex.uplus.ui.class_.VRRoomActivity
import com.calmevex.uplus.ui.course.adapter.CourseListAdapter
import com.calmevex.uplus.ui.course.viewmodel.CourseViewModel
import com.calmevex.uplus.ui.dialog.BeginnerGuideDialog
import com.calmevex.uplus.ui.set.SettingActivity
import com.melledor.base.base.UPlusBaseVMLazyFragment
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.utils.setOnClickWithTrigger
import com.melledor.utils.startActivity
import kotlinx.android.synthetic.main.fragment_course.*

/**
 * The course list, loaded on the first resume as the purchase state allows.
 */
class CourseFragment : UPlusBaseVMLazyFragment<CourseViewModel>() {
    private val mAdapter = CourseListAdapter()

    override fun bindLayout(): Int = R.layout.fragment_course

    override fun provideViewModel(): Class<CourseViewModel> = CourseViewModel::class.java

    override fun initView() {
        rv_course.layoutManager = LinearLayoutManager(mActivity)
        rv_course.adapter = mAdapter
        // Each course opens its class room.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.getItem(position)?.let {
                // A position with no item is skipped. The room screen reads the "url" extra, which
                // may be null when the course has no classRoomUrl.
                startActivity<VRRoomActivity>(bundleOf("url" to it.classRoomUrl))
            }
        }
        tv_setting.setOnClickWithTrigger {
            startActivity<SettingActivity>()
        }
    }

    override fun lazyLoadData() {
        mViewModel.getBuyStatus()
        // The guide shows once for each user.
        if (MMKVConfig.isShowGuide) {
            // The flag is cleared before the dialog is shown, so a later lazy load for the same
            // user skips the guide.
            MMKVConfig.isShowGuide = false
            BeginnerGuideDialog().show(childFragmentManager)
        }
    }

    override fun startObserver() {
        super.startObserver()
        mViewModel.getCourseListLiveData.observe(this, Observer {
            // setNewData replaces the whole list, so an empty result clears rows shown earlier.
            mAdapter.setNewData(it)
        })
    }
}
