/*
 * Holds one shared log tag string, read as App.TAG.
 */
package com.quanetia.android.core.interfaces

class App {
    companion object {
        val TAG = "CoreModulesInterface"
    }
}
