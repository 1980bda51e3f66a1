/*
 * Runs once per process start: the preference stores are opened into the shared AppPrefs and
 * AppConfig holders before injection, and the status request is queued last so it can read a saved
 * status URL.
 */
package com.velbevel.devplayer.activities

import android.app.Application
import android.content.Context
import app.auth.UserStatusCallback
import app.inject.AppActivityInjector
import app.inject.AppComponent
import app.network.ApiService
import app.prefs.AppConfig
import app.prefs.AppPrefs
import com.xplay.p2plustv.R
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The Application, despite its name: opens the preference stores, holds the injection graph
 * and asks the account-status service once per start.
 */
class AppActivity : Application(), GeneratedComponentManager<Any> {

    /**
     * Built on first access, wrapping this Application as the context module; the cast in onCreate
     * is one such access.
     */
    val component by lazy { AppComponent(ApplicationContextModule(this)) }

    override fun generatedComponent(): Any = component

    override fun onCreate() {
        super.onCreate()
        context = this
        AppPrefs.prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        // Each editor comes from the store opened on the line above, so these pairs must stay in
        // this order.
        AppPrefs.editor = AppPrefs.prefs?.edit()
        AppConfig.prefs = getSharedPreferences("app_config", MODE_PRIVATE)
        AppConfig.editor = AppConfig.prefs?.edit()
        (generatedComponent() as AppActivityInjector).inject(this)
        val statusUrl = AppPrefs.prefs?.getString("status_url", null) ?: getString(R.string.status_url)
        ApiService().userStatus(statusUrl).enqueue(UserStatusCallback())
    }

    companion object {
        /**
         * lateinit: getAppContext throws if it is called before onCreate has assigned this.
         */
        private lateinit var context: Context

        @JvmStatic
        fun getAppContext(): Context = context
    }
}
