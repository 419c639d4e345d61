/*
 * Carries setting changes as broadcasts: sendSettingsBroadcast packs a key with its new and old
 * values into an ACTION_SETTINGS_CHANGE intent, and SettingsReceiver unpacks matching intents into
 * onSettingsChanged calls on its listener.
 */
package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent
import android.os.Bundle

class SettingsReceiver(private val settingsListener: SettingsListener) : AbstractBroadcastReceiver() {
    companion object {
        const val ACTION_SETTINGS_CHANGE = "com.quanetia.android.core.SETTING_CHANGE"

        const val SETTINGS_CHANGE_KEY = "key"
        const val SETTINGS_CHANGE_NEW_VALUE = "new-value"
        const val SETTINGS_CHANGE_OLD_VALUE = "old-value"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent, or an intent with any other action, is ignored.
        if (intent != null && intent.action == action) {
            // The key extra is required, and its !! throws if it is absent, while missing values
            // arrive as null.
            settingsListener?.onSettingsChanged(
                    intent.getStringExtra(SETTINGS_CHANGE_KEY)!!,
                    intent.getStringExtra(SETTINGS_CHANGE_NEW_VALUE),
                    intent.getStringExtra(SETTINGS_CHANGE_OLD_VALUE)
            )
        }
    }

    override val action: String get() = ACTION_SETTINGS_CHANGE
}

/**
 * Receivers read these extras by the keys key, new-value and old-value, and either value may be
 * null.
 */
fun sendSettingsBroadcast(context: Context, key: String, newValue: String?, oldValue: String?) {
    // These literals repeat ACTION_SETTINGS_CHANGE and the three extra-key constants, so changing
    // either side alone stops receivers from matching.
    context.sendBroadcast(Intent("com.quanetia.android.core.SETTING_CHANGE").apply {
        this.putExtras(Bundle().apply {
            this.putString("key", key)
            this.putString("new-value", newValue)
            this.putString("old-value", oldValue)
        })
    })
}
