package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent

class SettingsReceiver(private val settingsListener: SettingsListener) : AbstractBroadcastReceiver() {
    companion object {
        const val ACTION_SETTINGS_CHANGE = "com.quanetia.android.core.SETTING_CHANGE"

        const val SETTINGS_CHANGE_KEY = "key"
        const val SETTINGS_CHANGE_NEW_VALUE = "new-value"
        const val SETTINGS_CHANGE_OLD_VALUE = "old-value"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action == action) {
            settingsListener?.onSettingsChanged(
                    intent.getStringExtra(SETTINGS_CHANGE_KEY)!!,
                    intent.getStringExtra(SETTINGS_CHANGE_NEW_VALUE),
                    intent.getStringExtra(SETTINGS_CHANGE_OLD_VALUE)
            )
        }
    }

    override fun getAction(): String = ACTION_SETTINGS_CHANGE
}
