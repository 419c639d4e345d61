package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Receivers read these extras by the keys key, new-value and old-value, and either value may be
 * null.
 */
fun sendSettingsBroadcast(context: Context, key: String, newValue: String?, oldValue: String?) {
    context.sendBroadcast(Intent("com.quanetia.android.core.SETTING_CHANGE").apply {
        this.putExtras(Bundle().apply {
            this.putString("key", key)
            this.putString("new-value", newValue)
            this.putString("old-value", oldValue)
        })
    })
}
