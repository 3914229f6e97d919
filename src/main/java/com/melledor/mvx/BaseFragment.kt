/*
 * Inflates bindLayout without attaching it to the container, then runs initView before initData,
 * so initData can rely on views that initView set up.
 */
package com.melledor.mvx

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates bindLayout, then runs initView and initData once the view exists.
 */
abstract class BaseFragment : Fragment() {
    lateinit var mActivity: Activity

    abstract fun bindLayout(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // requireActivity throws if the fragment has no host activity; after this call mActivity
        // is ready for every later view callback.
        mActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(bindLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
