package com.calmevex.uplus.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import com.calmevex.uplus.R
import com.melledor.base.constans.mmkv.MMKVConfig
import com.melledor.utils.setOnClickWithTrigger

/**
 * The hidden debug settings: the server (1 dev, 2 test, 3 pre, 4 release), debug data and log
 * printing, stored in MMKVConfig on confirm.
 */
class DebugDialog(context: Context) : Dialog(context) {
    private val mServerIds = intArrayOf(R.id.rb_dev, R.id.rb_test, R.id.rb_pre, R.id.rb_release)

    init {
        setContentView(R.layout.dialog_debug)
        val rgServer = findViewById<RadioGroup>(R.id.rg_server)
        val swDebug = findViewById<Switch>(R.id.sw_debug)
        val swLogPrint = findViewById<Switch>(R.id.sw_log_print)
        // Any other stored server counts as dev, as in ServerConfig.
        rgServer.check(mServerIds.getOrElse(MMKVConfig.server - 1) { R.id.rb_dev })
        swDebug.isChecked = MMKVConfig.debug
        swLogPrint.isChecked = MMKVConfig.logPrint
        findViewById<TextView>(R.id.tv_confirm).setOnClickWithTrigger {
            MMKVConfig.server = mServerIds.indexOf(rgServer.checkedRadioButtonId) + 1
            MMKVConfig.debug = swDebug.isChecked
            MMKVConfig.logPrint = swLogPrint.isChecked
            dismiss()
        }
    }
}
