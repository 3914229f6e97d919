/*
 * Shows a two-button dialog whose texts and click handlers come from a Builder passed to the
 * constructor. The view setup copies each Builder string into its text view and hides any view
 * whose string is blank. Button clicks go to the Builder's listeners together with this dialog,
 * and nothing here dismisses it on a click, so closing it is left to the listener. A dialog
 * recreated from saved state closes itself at once.
 */
package com.melledor.base.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.melledor.base.R
import com.melledor.mvx.dialog.BaseDialogFragment
import com.melledor.utils.ScreenUtils
import com.melledor.utils.setOnClickWithTrigger

/**
 * 通用双按钮弹窗
 */
class CommonDialog(private val builder: Builder = Builder()) : BaseDialogFragment() {

    override fun getLayoutResId(): Int = R.layout.dialog_common

    override fun getOutCancelable(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog has lost its builder and listeners, so it closes.
        if (savedInstanceState != null) dismissDialog()
    }

    /**
     * With the default empty Builder, every text view ends up hidden.
     */
    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.tv_title).text = builder.mTitle
        requireView().findViewById<TextView>(R.id.tv_title).isVisible =
            builder.mTitle.isNotBlank()

        requireView().findViewById<TextView>(R.id.tv_content).text = builder.mContent
        requireView().findViewById<TextView>(R.id.tv_content).isVisible =
            builder.mContent.isNotBlank()

        requireView().findViewById<TextView>(R.id.tv_left).text = builder.mLeftText
        requireView().findViewById<TextView>(R.id.tv_left).isVisible =
            builder.mLeftText.isNotBlank()

        requireView().findViewById<TextView>(R.id.tv_right).text = builder.mRightText
        requireView().findViewById<TextView>(R.id.tv_right).isVisible =
            builder.mRightText.isNotBlank()

        // Passes the clicked view and this dialog to the listener. With no listener the visible
        // button does nothing.
        requireView().findViewById<TextView>(R.id.tv_left).setOnClickWithTrigger {
            builder.mLeftClickListener?.onButtonClick(it, this)
        }

        requireView().findViewById<TextView>(R.id.tv_right).setOnClickWithTrigger {
            builder.mRightClickListener?.onButtonClick(it, this)
        }
    }


    /**
     * Passes 285 to ScreenUtils.dp2px and returns that as the width.
     */
    override fun getWidth(): Int = ScreenUtils.dp2px(285f)

    /**
     * Mutable holder whose setters return the same Builder for chaining. build passes this very
     * instance to the dialog, so changes made before the view is set up still show.
     */
    class Builder {
        var mTitle: String = ""
        var mContent: String = ""
        var mLeftText: String = ""
        var mRightText: String = ""

        var mLeftClickListener: OnButtonClickListener? = null
        var mRightClickListener: OnButtonClickListener? = null

        fun setTitle(title: String) = apply { mTitle = title }

        fun setContent(content: String) = apply { mContent = content }

        // A second call replaces both the text and the listener.
        fun setLeftButton(leftText: String, onClickListener: OnButtonClickListener? = null) =
            apply {
                mLeftText = leftText
                mLeftClickListener = onClickListener
            }

        fun setRightButton(rightText: String, onClickListener: OnButtonClickListener? = null) =
            apply {
                mRightText = rightText
                mRightClickListener = onClickListener
            }

        fun build(): CommonDialog = CommonDialog(this)

        // Receives the clicked button and the dialog so the handler can act on it, for example to
        // dismiss it.
        interface OnButtonClickListener {
            fun onButtonClick(view: View, dialogFragment: BaseDialogFragment)
        }
    }
}
