package com.melledor.base.bean

data class CourseListItemBean(var courseDetailList: List<CourseDetail>?) {
    /**
     * classRoomUrl is the class room page that the course opens.
     */
    data class CourseDetail(
        var coverHPhoto: String?,
        var cnName: String?,
        var enName: String?,
        var description: String?,
        var index: String,
        var classRoomUrl: String?
    )
}
