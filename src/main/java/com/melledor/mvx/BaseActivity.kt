package com.melledor.mvx

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the layout from bindLayout, then runs initView and initData, in that order.
 */
abstract class BaseActivity : AppCompatActivity() {
    lateinit var mContext: Context

    abstract fun bindLayout(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(bindLayout())
        initView()
        initData()
    }
}
