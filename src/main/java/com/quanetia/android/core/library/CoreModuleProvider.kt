/*
 * Supplies the modules to create for a given Android context.
 */
package com.quanetia.android.core.library

import android.content.Context

interface CoreModuleProvider {
    fun instantiateCoreModules(context: Context): List<CoreModule>
}
