/*
 * Shows five guide images in a dialog, one per tap of the next button, then dismisses itself. The
 * images are held in a stack that is filled at construction and emptied by initView and its click
 * handler.
 */
package com.calmevex.uplus.ui.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.uplus.R
import com.melledor.mvx.dialog.BaseDialogFragment
import com.melledor.utils.setOnClickWithTrigger
import java.util.Stack

class BeginnerGuideDialog : BaseDialogFragment() {
    private val mGuideStack = Stack<Int>()

    init {
        // Pushed in reverse order so image 01 ends up on top and is popped first.
        mGuideStack.push(R.drawable.bg_guide_detail_05)
        mGuideStack.push(R.drawable.bg_guide_detail_04)
        mGuideStack.push(R.drawable.bg_guide_detail_03)
        mGuideStack.push(R.drawable.bg_guide_detail_02)
        mGuideStack.push(R.drawable.bg_guide_detail_01)
    }

    override fun initView(view: View) {
        requireView().findViewById<ImageView>(R.id.iv_guide).setImageResource(mGuideStack.pop())
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickWithTrigger {
            // With five images, initView leaves 4. Taps take the count to 3, 2, 1 and 0, and the
            // button is relabelled on the tap that finds 1 left. The tap that finds 0 dismisses
            // the dialog.
            if (0 == mGuideStack.size) {
                dismissDialog()
            } else {
                if (1 == mGuideStack.size) {
                    requireView().findViewById<TextView>(R.id.tv_next).text = "完成"
                }
                requireView().findViewById<ImageView>(R.id.iv_guide).setImageResource(mGuideStack.pop())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).navigationBarEnable(false).init()
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_beginner_guide
    }
}
