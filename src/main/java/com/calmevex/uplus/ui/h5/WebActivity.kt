/*
 * Hosts a WebView page whose URL and optional title arrive as intent extras, with a back button in
 * the title bar. initView configures the WebView and initData loads the page. onDestroy clears
 * cookies, caches, form data and web storage, then destroys the view, so this page's browsing data
 * is wiped when the screen closes.
 */
package com.calmevex.uplus.ui.h5

import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.uplus.R
import com.melledor.base.base.UPlusBaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : UPlusBaseActivity() {
    private var mUrl: String? = null
    private var mTitle: String? = null

    override fun bindLayout(): Int = R.layout.activity_web

    override fun initView() {
        wbView.settings.javaScriptEnabled = true
        wbView.settings.domStorageEnabled = true
        wbView.settings.useWideViewPort = true
        wbView.settings.databaseEnabled = true
        wbView.settings.setAppCacheEnabled(true)
        wbView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        wbView.settings.loadWithOverviewMode = true
        wbView.settings.mediaPlaybackRequiresUserGesture = false
        wbView.settings.pluginState = WebSettings.PluginState.ON
        wbView.settings.allowContentAccess = true
        wbView.settings.allowFileAccess = true
        wbView.settings.allowFileAccessFromFileURLs = false
        wbView.settings.allowUniversalAccessFromFileURLs = false
        wbView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        //支持https中加载http的资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode exists only from API 21, which is why it sits behind the version
            // check.
            wbView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        ivBack.setOnClickListener { onBackPressed() }
    }

    override fun initData() {
        intent?.let {
            mTitle = it.getStringExtra("title")
            mUrl = it.getStringExtra("url")
        }
        // If the title extra is missing or empty, the title text from the layout stays.
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.text = mTitle
        }
        wbView.loadUrl(mUrl)
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
            .titleBar(rlTitle)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()

    }

    override fun onDestroy() {
        super.onDestroy()
        // createInstance must run before CookieSyncManager.getInstance, which otherwise throws
        // IllegalStateException.
        CookieSyncManager.createInstance(this)
        CookieManager.getInstance().removeAllCookie()
        CookieSyncManager.getInstance().sync()

        //1. 清理缓存方法
        val settings = wbView.settings
        //不使用缓存
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        //清除缓存
        deleteDatabase("WebView.db")
        deleteDatabase("WebViewCache.d")
        wbView.clearCache(true)
        wbView.clearFormData()
        cacheDir.delete()
        //2.清除 HTML5 DOM storage 等数据
        WebStorage.getInstance().deleteAllData()
        // The clients are detached and JavaScript is turned off so callbacks no longer reach the
        // activity during teardown. destroy comes last because the WebView must not be used after
        // it.
        wbView.webChromeClient = null
        wbView.webViewClient = null
        wbView.settings.javaScriptEnabled = false
        wbView.clearCache(true)
        wbView.destroy()
    }

}
