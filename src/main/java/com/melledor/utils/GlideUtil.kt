package com.melledor.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object GlideUtil {
    /**
     * Loads url into imageView, cropped to fill it, with corners of radius pixels (at least one:
     * Glide takes no zero radius, which a narrow screen can give for 1dp).
     */
    fun loadRoundCorner(context: Context, imageView: ImageView, radius: Int, url: String?) {
        Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(radius.coerceAtLeast(1))).into(imageView)
    }
}
