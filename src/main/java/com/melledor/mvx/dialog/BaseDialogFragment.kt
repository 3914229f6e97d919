/*
 * Base for dialog fragments, where subclasses override only the hooks they need. onCreate applies
 * a no-title style with the getStyle theme and sets cancelability from getOutCancelable. onStart
 * then sizes the window. show adds the dialog under its class's simple name as tag, so it can be
 * found again with findFragmentByTag.
 */
package com.melledor.mvx.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melledor.utils.ScreenUtils

/**
 * Inflates getLayoutResId and hands the view to initView. The window gets getWidth, and is moved
 * up when isOffsetY is true.
 */
abstract class BaseDialogFragment : DialogFragment() {
    lateinit var mContext: Context

    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View)

    /**
     * Whether a tap outside or Back closes the dialog.
     */
    open fun getOutCancelable(): Boolean = true

    /**
     * The dialog theme; 0 keeps the default one.
     */
    open fun getStyle(): Int = 0

    open fun isOffsetY(): Boolean = false

    open fun getWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, getStyle())
        // When false, neither Back nor a tap outside closes the dialog.
        isCancelable = getOutCancelable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only after the dialog is built, so sizing waits for onStart. With no
        // dialog, nothing is changed.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = getWidth()
            // Height always wraps the content, whatever getWidth returns.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            if (isOffsetY()) {
                // A negative y moves the window up by 40 dp, converted to pixels.
                params.y = -ScreenUtils.dp2px(40f)
            }
            window.attributes = params
        }
    }

    fun show(manager: FragmentManager) {
        // Two dialogs of the same class share this tag.
        show(manager, javaClass.simpleName)
    }

    fun dismissDialog() {
        // Allowing state loss means a call after the host saved its state does not throw.
        dismissAllowingStateLoss()
    }
}
