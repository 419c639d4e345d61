/*
 * Callback for a changed setting, where either value may be null.
 */
package com.quanetia.android.core.interfaces

interface SettingsListener {
    fun onSettingsChanged(key: String, newValue: String?, oldValue: String?)
}
