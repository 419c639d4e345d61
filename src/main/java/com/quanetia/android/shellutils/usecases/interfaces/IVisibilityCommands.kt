/*
 * Declares hiding and showing the system UI, both able to throw IOException or
 * InterruptedException.
 */
package com.quanetia.android.shellutils.usecases.interfaces

import java.io.IOException

interface IVisibilityCommands {

    @Throws(IOException::class, InterruptedException::class)
    fun hideSystemUI()

    @Throws(IOException::class, InterruptedException::class)
    fun showSystemUI()

}
