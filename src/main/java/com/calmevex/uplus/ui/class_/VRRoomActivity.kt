/*
 * Shows a full-screen WebView for the URL passed in the intent's "url" extra, first adding appMode
 * and screen-size query parameters if the URL lacks them. initView sets up the WebView before
 * initData loads the page, so JavaScript, DOM storage and media autoplay are on from the first
 * load. On resume the system bars are hidden again. On destroy it removes cookies, caches, form
 * data and web storage, then detaches the clients and destroys the WebView.
 */
package com.calmevex.uplus.ui.class_

import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.uplus.R
import com.melledor.base.base.UPlusBaseActivity
import com.melledor.utils.ScreenUtils
import com.melledor.utils.logger.Logger
import kotlinx.android.synthetic.main.activity_vr_room.*

class VRRoomActivity : UPlusBaseActivity() {

    // Holds the URL as received and then with parameters appended; it is empty when the extra is
    // missing.
    private var mUrl: String = ""

    override fun bindLayout(): Int = R.layout.activity_vr_room

    override fun initView() {
        wbView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            databaseEnabled = true
            setAppCacheEnabled(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            loadWithOverviewMode = true
            // Lets page media start playing without a user tap.
            mediaPlaybackRequiresUserGesture = false
            pluginState = WebSettings.PluginState.ON
            allowContentAccess = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            // 支持混合加载 http https
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }

        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initData() {
        mUrl = intent.getStringExtra("url") ?: ""

        // Each parameter is added only when its name is absent, so a URL that already has size=
        // keeps its own value and gets no second one.
        if (!mUrl.contains("appMode=")) {
            mUrl += "&appMode=3"
        }
        if (!mUrl.contains("size=")) {
            // Screen size in inches from ScreenUtils, added to the query string as text.
            mUrl += "&size=" + ScreenUtils.getRealScreenInch(this)
        }
        Logger.e("---> url = $mUrl")

        wbView.loadUrl(mUrl)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not once, so the bars are hidden again whenever the activity
        // returns to the foreground.
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清除 cookie
        CookieSyncManager.createInstance(this)
        CookieManager.getInstance().removeAllCookie()
        CookieSyncManager.getInstance().sync()

        wbView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        this.deleteDatabase("WebView.db")
        this.deleteDatabase("WebViewCache.d")
        wbView.clearCache(true)
        wbView.clearFormData()
        this.cacheDir.delete()
        WebStorage.getInstance().deleteAllData()

        // Detaches the callbacks and turns JavaScript off before destroy() releases the WebView;
        // the view must not be used after that call.
        wbView.webChromeClient = null
        wbView.webViewClient = null
        wbView.settings.javaScriptEnabled = false
        wbView.clearCache(true)
        wbView.destroy()
    }
}
