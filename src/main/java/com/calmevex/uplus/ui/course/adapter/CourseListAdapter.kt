/*
 * Binds each course to the item_course layout: a cover image with 1dp rounded corners, the Chinese
 * and English names, the description and a numbered label. The adapter starts with an empty list.
 */
package com.calmevex.uplus.ui.course.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevex.uplus.R
import com.melledor.base.bean.CourseListItemBean
import com.melledor.utils.GlideUtil
import com.melledor.utils.ScreenUtils

class CourseListAdapter : BaseQuickAdapter<CourseListItemBean.CourseDetail, BaseViewHolder>(R.layout.item_course,
    emptyList()) {

    override fun convert(helper: BaseViewHolder, item: CourseListItemBean.CourseDetail?) {
        item?.run {
            GlideUtil.loadRoundCorner(mContext, helper.getView<ImageView>(R.id.iv_cover), ScreenUtils.dp2px(1f), coverHPhoto)
            helper.setText(R.id.tv_course_cn_name, cnName)
                .setText(R.id.tv_course_en_name, enName)
                .setText(R.id.tv_course_des, description)
                .setText(R.id.tv_label, if (index.toInt() < 10) "0${index}" else index)
        }
    }
}
